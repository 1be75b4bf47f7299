package lornevia.theme;

import android.content.Context;

import java.util.List;

/**
 * The cache of the "facebook1" network: Facebook native ads of the sid's second placement ids
 * ("fb1ids"), type 10.
 */
public class FacebookOneCacheManager extends FacebookCacheManager {

    public FacebookOneCacheManager(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime, cacheSize, "facebook1", 10);
    }

    @Override
    List<String> placementIds() {
        return AdConfigManager.getInstance(context).getFacebookOneIds(type);
    }
}
