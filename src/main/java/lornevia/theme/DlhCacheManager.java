package lornevia.theme;

import android.content.Context;

/**
 * Cache of the "dlh" (high-value download) channel of the SDK's own ad server; keeps all it lists.
 */
public class DlhCacheManager extends DownloadCacheManager {

    public DlhCacheManager(Context context, int sid, long cacheTime) {
        super(context, sid, cacheTime, "dlh", "dlh", 0);
    }
}
