/*
 * Per-attempt transfer state built from a DownloadInfo. It copies the URI, cookies, user agent and
 * byte counts, and gets the file path from DownloadThread.getFilePath. The resume, abort and stop
 * flags start false, and the offset, retry and redirect counters start at zero.
 */
package lornevia.theme;

import java.io.FileOutputStream;

class DownloadTaskState {
    public String filePath;
    public String uri;
    public String etag;
    public String mimeType;
    public String cookies;
    public String userAgent;
    public FileOutputStream outputStream;
    // Transfer management fields
    public boolean resumable;
    public boolean stopped;
    public long startOffset;
    public long lastOffset;
    public long totalBytes;
    public long currentBytes;
    public int retryCount;
    public int redirectCount;

    public boolean aborted;

    public DownloadTaskState(DownloadInfo info) {
        // This -1 is overwritten below by info.totalBytes, so the stored total always comes from
        // the info.
        this.totalBytes = -1;
        this.currentBytes = 0;
        this.filePath = DownloadThread.getFilePath(info.fileName);
        this.uri = info.uri;
        this.cookies = info.cookies;
        this.userAgent = info.userAgent;
        this.totalBytes = info.totalBytes;
        this.currentBytes = info.currentBytes;
        this.resumable = false;
        this.aborted = false;
        this.stopped = false;
        this.startOffset = 0;
        this.lastOffset = 0;
        this.retryCount = 0;
        this.redirectCount = 0;
    }
}
