/*
 * Keeps a queue of loaded Facebook interstitial ads topped up to a target size and hands them out
 * one at a time. load computes how many ads are missing, stores that count in pendingRequests and
 * posts message 1029 to a main-looper handler, which starts one loadInterstitial per missing ad.
 * Each request finishes through FbLoadCallback, which queues successes and resets the counters and
 * the loading flag once every request has finished. The lock guards those counters so a new batch
 * cannot start while one is running. obtainAd skips expired ads, reports the outcome and may start
 * a refill.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.facebook.ads.InterstitialAd;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FbInterstitialCache extends AdProvider {

    static final String TAG = FbInterstitialCache.class.getSimpleName();

    /**
     * Holds only the latest ad created; each loadInterstitial call replaces it, even while earlier
     * requests of the same batch are still loading.
     */
    InterstitialAd interstitialAd;
    /**
     * Also overwritten per request; listeners compute each reported load duration from it.
     */
    long loadStartTime;

    AdLoadCallback<FbInterstitialWrapper> loadCallback;
    Handler handler;
    private int cacheSize;

    AdQueue adQueue = null;
    int dataSourceIndex = 0;

    /**
     * Number of requests in the current batch; together with finishedRequests being zero it means
     * no batch is running.
     */
    int pendingRequests = 0;
    AtomicInteger finishedRequests = new AtomicInteger(0);
    final Lock lock = new ReentrantLock();

    public FbInterstitialCache(Context context, int type, long cacheTime, int cacheSize) {
        super(context, type, cacheTime);
        this.cacheSize = cacheSize;
        adQueue = new AdQueue();
        loadCallback = new FbLoadCallback(this);
        handler = new FbMessageHandler(this, Looper.getMainLooper());
    }

    public FbInterstitialCache(Context context, int type, long cacheTime) {
        this(context, type, cacheTime, 1);
    }

    @Override
    public Object getAd() {
        return obtainAd();
    }

    @Override
    public int getCount() {
        // Returns the target queue size, whereas getMaxCount returns how many unexpired ads are
        // queued now.
        return cacheSize;
    }

    @Override
    public void load() {
        if (cacheSize == 0) {
            DxLogger.logDebug(TAG, "refresh: cacheSize is zero");
            return;
        }

        if (loading || !NetworkUtils2.isNetworkAvailable(context)) {
            DxLogger.logDebug(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }

        try {
            lock.lock();
            // A nonzero counter means a batch is still in flight, so no second one is started.
            if (pendingRequests != 0 || finishedRequests.intValue() != 0) {
                return;
            }

            // Example: cacheSize 3 with 1 valid ad queued gives needed 2, so the handler starts
            // two loads; a full queue gives 0 and nothing happens.
            int needed = cacheSize - adQueue.purgeAndCount();
            if (needed <= 0)
                return;
            this.pendingRequests = needed;
            // 1029 starts loading the missing ads
            Message message = handler.obtainMessage();
            message.what = 1029;
            handler.sendMessage(message);
        } finally {
            lock.unlock();
        }
    }

    public NativeAdData obtainAd() {
        FbInterstitialWrapper ad;
        // Discards expired wrappers until it finds a valid one or the queue is empty, in which
        // case null is returned and FAIL is reported.
        while (true) {
            ad = adQueue.poll();
            if (ad == null || ad.isValid())
                break;
        }
        DxLogger.logDebug(TAG, "上报获取fb插屏广告数据结果 SID = " + type);
        BehaviorReporter.reportFbisGroup(context, ad == null ? "FAIL" : "OK", type);
        // Taking an ad leaves a gap, so auto-refresh starts a load to refill it.
        if (AdSdkConfig.getInstance(context).isAutoRefresh())
            load();
        return ad;
    }

    @Override
    public int getMaxCount() {
        return adQueue.purgeAndCount();
    }

    @Override
    public void release() {
        adQueue.clear();
    }

    void loadInterstitial(String fbisId) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            loadCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            DxLogger.logDebug(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        DxLogger.logDebug(TAG, "fbisId:" + fbisId);
        interstitialAd = new InterstitialAd(context, fbisId);
        interstitialAd.setAdListener(new FbAdListener(this));
        // 3 reports a load timeout unless the ad loads first
        Message message = handler.obtainMessage();
        message.what = 3;
        // The timeout delay equals cacheTime, given to the constructor.
        handler.sendMessageDelayed(message, cacheTime);
        interstitialAd.loadAd();
        // The start time is taken after loadAd returns, so reported durations begin there.
        loadStartTime = SystemClock.elapsedRealtime();
        loadCallback.onStart();
    }

    @Override
    public void setPlacement(int placementId) {
        // The value given becomes the target queue size used by load and getCount.
        this.cacheSize = placementId;
    }

}
