package lornevia.theme;

import android.content.Context;

/**
 * Cache of the "online" channel of the SDK's own ad server, up to its cache size.
 */
public class OnlineCacheManager extends DownloadCacheManager {

    public OnlineCacheManager(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime, "online", "ol", cacheSize);
    }
}
