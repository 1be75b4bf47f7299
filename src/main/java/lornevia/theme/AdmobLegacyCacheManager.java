package lornevia.theme;

import android.content.Context;

/**
 * The cache of the "admob" network: AdMob native ads like admob1's, reported as admob (type 4).
 */
public class AdmobLegacyCacheManager extends AdmobCacheManager {

    public AdmobLegacyCacheManager(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime, cacheSize);
        network = "admob";
    }
}
