package lornevia.theme;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Queue of ad creatives to download, worked off by DownloadWorkers on the executor. Files under the
 * storage root may use up to maxSize bytes and must leave reservedSize bytes free.
 */
public class AssetDownloader {
    final Context context;
    final long maxSize;
    final long reservedSize;
    final AdContext adContext;
    final ExecutorService executor;
    long usedSize;
    /**
     * Network type when the current download started.
     */
    int networkType;
    /**
     * Request headers, read from adContext on first use.
     */
    Map<String, String> headers;

    private final PriorityQueue<AssetDownloadItem> queue = new PriorityQueue<AssetDownloadItem>(10, new AdItemComparator());
    private boolean cancelled;
    private boolean stopped;

    public AssetDownloader(Context context, long maxSize, long reservedSize, AdContext adContext,
            ExecutorService executor) {
        this.context = context;
        this.maxSize = maxSize;
        this.reservedSize = reservedSize;
        this.adContext = adContext;
        this.executor = executor;
    }

    /**
     * Queues the items not already queued, and starts a worker.
     */
    public synchronized void enqueue(Collection<AssetDownloadItem> items) {
        if (stopped || cancelled) {
            return;
        }
        for (AssetDownloadItem item : items) {
            if (!queue.contains(item)) {
                queue.add(item);
            }
        }
        executor.execute(new DownloadWorker(this));
    }

    synchronized AssetDownloadItem nextItem() {
        if (stopped || cancelled) {
            return null;
        }
        return queue.poll();
    }

    synchronized boolean shouldSpawn() {
        return !stopped && !cancelled && !queue.isEmpty();
    }

    /**
     * The file is complete on disk.
     */
    boolean isCached(AssetDownloadItem item) {
        File file = new File(item.getPath());
        return item.hasFileSize() && file.exists() && file.length() == item.getFileSize();
    }

    /**
     * Makes the file ready to be written from the item's start offset; true when it already holds
     * all fileSize bytes and nothing is left to download.
     */
    boolean prepareFile(File file, AssetDownloadItem item, long fileSize) throws IOException {
        if (fileSize != -1 && file.length() == fileSize) {
            return true;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.setLength(item.getStartTime());
        } finally {
            raf.close();
        }
        return false;
    }

    /**
     * The network changed under a download: the headers are read again for the next request.
     */
    void onNetworkChanged() {
        headers = null;
    }

    /**
     * Titles (campaign ids) of the items waiting to be downloaded.
     */
    public synchronized Set<String> getDownloading() {
        Set<String> ids = new HashSet<String>();
        for (AssetDownloadItem item : queue) {
            ids.add(item.getTitle());
        }
        return ids;
    }

    public synchronized void clearQueue() {
        queue.clear();
    }

    /**
     * Accepts downloads again after cancelAll.
     */
    public synchronized void resetQueue() {
        cancelled = false;
    }

    /**
     * Drops the queue and refuses new downloads until resetQueue.
     */
    public synchronized void cancelAll() {
        cancelled = true;
        queue.clear();
    }

    public synchronized void stop() {
        cancelAll();
        stopped = true;
        executor.shutdown();
    }

    /**
     * Drops the downloads still queued (at a session's end, when an ad is removed); the next
     * prefetch pass queues what is still due.
     */
    public synchronized void flush() {
        queue.clear();
    }

    /** The serving policy and MRAID bridge settings of the current serving config. */
    AdConfig2 policy;
    MraidBridgeConfig bridgeConfig;

    public synchronized void setPolicy(AdConfig2 policy) {
        this.policy = policy;
    }

    public synchronized void setBridgeConfig(MraidBridgeConfig bridgeConfig) {
        this.bridgeConfig = bridgeConfig;
    }

    public static String errorName(int code) {
        switch (code) {
            case 1: return "file not found";
            case 2: return "bad url";
            case 3: return "no space";
            case 4: return "failed";
            case 6: return "integrity check failed";
            case 7: return "io error";
            case 8: return "network changed";
            default: return "code " + code;
        }
    }
}
