package lornevia.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one FileDownloadTask per url into FileUtils2's path for the type. Asking again for a url
 * that is downloading hands the new listener to the running task.
 */
public abstract class BaseDownloader {
    private final Map<String, FileDownloadTask> tasks = new HashMap<>();

    protected void startDownload(String id, String url, String type, boolean resumable, DownloadListener listener) {
        String path = FileUtils2.buildFilePath(url, type);
        if (path == null) {
            if (listener != null) {
                listener.onError(url, 200004, 0);
            }
            return;
        }
        synchronized (tasks) {
            FileDownloadTask running = tasks.get(url);
            if (running != null) {
                if (listener != null) {
                    running.setListener(listener);
                }
                return;
            }
            FileDownloadTask task = new FileDownloadTask(id, url, path, resumable, 0, 0, new DownloadEndListener() {
                @Override
                public void onDownloadEnd(String url) {
                    synchronized (tasks) {
                        tasks.remove(url);
                    }
                }
            }, listener, type);
            tasks.put(url, task);
            task.start();
        }
    }

    public boolean isDownloading(String url) {
        synchronized (tasks) {
            return tasks.containsKey(url);
        }
    }

    /** Stops the download of url; its listener gets onCancel. */
    public void cancel(String url) {
        synchronized (tasks) {
            FileDownloadTask task = tasks.remove(url);
            if (task != null) {
                task.setCancelled(true);
                task.cancel(false);
            }
        }
    }

    protected abstract void destroy();
}
