package lornevia.theme;

import android.content.Context;

/**
 * Cache of the "cmbrand" channel of the SDK's own ad server, up to its cache size.
 */
public class CmBrandCacheManager extends DownloadCacheManager {

    public CmBrandCacheManager(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime, "cmbrand", "cmb", cacheSize);
    }
}
