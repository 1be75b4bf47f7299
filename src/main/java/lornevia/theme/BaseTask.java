package lornevia.theme;

import android.os.AsyncTask;

/**
 * A download task: runs doInBackground with [path, total size, downloaded size] on the thread
 * pool once started.
 */
public abstract class BaseTask extends AsyncTask<Object, Object, Object> {
    private final String path;
    private final long totalSize;
    private final long downloadedSize;

    public BaseTask(String path, long totalSize, long downloadedSize) {
        this.path = path;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
    }

    public void start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR, path, totalSize, downloadedSize);
    }
}
