package lornevia.theme;

import android.content.Context;

/**
 * A download task: what to fetch, how far it got and its status (190 pending, 192 running, 200
 * done, 4xx/5xx failed).
 */
class DownloadInfo {
    final Context context;
    String uri;
    DownloadPolicy policy;
    String extras;
    String allowedNetworkTypes;
    int status = 190;
    String fileName;
    String cookies;
    String userAgent;
    long totalBytes = -1;
    long currentBytes;

    DownloadInfo(Context context) {
        this.context = context;
    }
}
