package lornevia.theme;

import android.content.Context;

/**
 * Cache of the "inmobi" channel of the SDK's own ad server, up to its cache size.
 */
public class InmobiCacheManager extends DownloadCacheManager {

    public InmobiCacheManager(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime, "inmobi", "im", cacheSize);
    }
}
