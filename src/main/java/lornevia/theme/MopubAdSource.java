/*
 * Keeps a cache of MoPub native ad data topped up to cacheSize and hands entries out as
 * MopubNativeAd objects. load() works out the shortfall under countLock and posts a message to a
 * main-looper Handler, which sends one request per missing entry, cycling through the configured
 * unit ids. Each request reports back through loadCallback, which fills adQueue and counts
 * finished requests. When that count reaches pendingCount, both counters return to zero, and only
 * then can another load() start a batch. popAd takes the newest usable entry and, when preloading
 * is on, calls load() to refill.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.AdError;
import com.duapps.ad.mopub.model.MPData;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * MoPub 广告分发器，控制MoPub广告数据准备与加载
 * */
public class MopubAdSource extends AdProvider {
    final static String TAG = MopubAdSource.class.getSimpleName();

    // MoPub广告数据缓存队列
    MopubAdQueue adQueue = null;

    // id 列表循环索引
    int idIndex = 0;

    // 当前等待加载的数据总量
    int pendingCount = 0;
    // 当前已加载完成的数据量
    AtomicInteger completedCount = new AtomicInteger(0);
    /**
     * Makes the check-and-set of pendingCount in load() atomic with the counter updates in the
     * callbacks.
     */
    private final Lock countLock = new ReentrantLock();

    private int cacheSize;

    /**
     * @param timeout 超时时长
     * */
    public MopubAdSource(Context context, int type, long timeout, int cacheSize) {
        super(context, type, timeout);
        this.cacheSize = cacheSize;
        this.adQueue = new MopubAdQueue();
    }

    @Override
    public Object getAd() {
        return popAd();
    }

    @Override
    public void load() {
        if(cacheSize == 0){
            DxLogger.logDebug(TAG, "refresh: cacheSize is zero");
            return;
        }

        if (loading || !NetworkUtils2.isNetworkAvailable(context)) {
            DxLogger.logDebug(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }

        Lock lock = countLock;
        try {
            lock.lock();
            // A non-zero counter means a batch is still in flight; returning here keeps two
            // batches from overlapping and mixing their counts.
            if(pendingCount != 0 || completedCount.intValue() != 0){
                return;
            }
            // Example: cacheSize 5 with 2 entries whose a() is true gives preCount 3, so three
            // requests are queued. If the cache is full or over, preCount is 0 or negative and
            // nothing is sent.
            int preCount = cacheSize - adQueue.countValidData();
            if(preCount > 0) {
                pendingCount = preCount;
                Message msg = handler.obtainMessage();
                msg.what = MSG_LOAD_MOPUB_AD;
                handler.sendMessage(msg);
            }
        } finally {
            lock.unlock();
        }
    }

    public NativeAdData popAd() {
        MPData mpData = null;
        // Entries whose a() returns false are discarded until one passes or the queue is empty; on
        // empty, mpData stays null and the call returns null.
        while((mpData = adQueue.pollData()) != null && !mpData.a()) {
        }

        DxLogger.logDebug(TAG, "上报获取Mopub广告数据结果");
        BehaviorReporter.reportMopubGroup(context, mpData == null ? "FAIL" : "OK", type);

        // Refilling right after a pop keeps the cache near cacheSize; load() itself returns early
        // if a batch is running or the network is down.
        if(AdSdkConfig.getInstance(context).isPreloadEnabled()){
            load();
        }
        MopubNativeAd ad = null;
        if(mpData != null){
            ad = new MopubNativeAd(context, type, mpData);
            ad.setEventListener(eventListener);
        }
        return ad;
    }

    @Override
    public int getMaxCount() {
        // Counting also prunes entries whose a() is false, so this getter changes the queue.
        return adQueue.countValidData();
    }

    @Override
    public void release() {
        adQueue.clear();
    }

    private static final int MSG_LOAD_MOPUB_AD = 1001;
    private static final int MSG_LOAD_AD_TIMEOUT = 3;

    /**
     * Bound to the main looper, so the request loop and the timeout handling run on the main
     * thread whichever thread called load().
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LOAD_AD_TIMEOUT:{
                    DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                    if (config != null) {
                        config.onLoadTimeout("mopub", notifyErrors);
                        DxLogger.logDebug(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                }

                case MSG_LOAD_MOPUB_AD:
                    // Example: pendingCount 3 with ids [A, B] and idIndex 0 requests A, B, A and
                    // leaves idIndex at 3, so the next batch starts with B.
                    for (int i = 0; i < pendingCount; i++) {
                        List<String> mopubIds = AdConfigManager.getInstance(context).getMopubIds(type);
                        int size = null == mopubIds ? 0 : mopubIds.size();
                        if (size != 0) {
                            String mopubId = mopubIds.get(idIndex++ % size);
                            DxLogger.logDebug(TAG, "MoPubDataSource  mopubId = " + mopubId);
                            requestMopubAd(mopubId);
                        } else {
                            pendingCount = 0;
                            completedCount.set(0);
                            DxLogger.logDebug(TAG, "MoPubDataSource  mopubId is NULL.");
                            if (config != null) {
                                config.onLoadError("mopub", notifyErrors);
                            }
                            break;
                        }
                    }
                    break;
            }
        }
    };

    private void requestMopubAd(String mopubId) {
        loadCallback.onStart();
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            // Failing through loadCallback still counts this request as finished, so the batch can
            // complete and the counters reset even without network.
            loadCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            DxLogger.logDebug(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = MSG_LOAD_AD_TIMEOUT;
        // One timeout message is queued per request, delayed by cacheTime. It is cancelled only
        // when onSuccess gets non-null data, and removeMessages there drops every pending timeout,
        // including those of other requests in the batch.
        handler.sendMessageDelayed(msg, cacheTime);
        MopubNativeLoader mopubNativeLoader = new MopubNativeLoader(context, mopubId, type, loadCallback);
        mopubNativeLoader.run();
    }

    @Override
    public int getCount() {
        return cacheSize;
    }

    @Override
    public void setPlacement(int size) {
        // Changes only the target used by the next load(); entries already cached are kept even if
        // they exceed the new size.
        this.cacheSize = size;
    }

    private AdLoadCallback<MPData> loadCallback = new AdLoadCallback<MPData>() {
        @Override
        public void onStart() {
            DxLogger.logDebug(TAG, "onStart");
            loading = true;
            failed = true;
            DxLogger.logDebug(TAG, "开始拉取MoPub广告数据");
        }

        @Override
        public void onSuccess(int resultCode, MPData mopubData) {
            loading = false;
            // A null result clears loading and is counted toward pendingCount like any other result.
            if(mopubData == null){
                DxLogger.logDebug(TAG, "onSuccess status: " + resultCode + ", MPData is null!");
            } else {
                handler.removeMessages(MSG_LOAD_AD_TIMEOUT);
                DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                if (config != null) {
                    config.onLoadSuccess("mopub", notifyErrors);
                    DxLogger.logDebug(TAG, "mChannelCallBack: loadAdSuccess ...");
                }
                DxLogger.logDebug(TAG, "onSuccess status: " + resultCode + ", MPData:" + mopubData);
                adQueue.addData(mopubData);

                ready = false;
            }
            Lock lock = countLock;
            try {
                lock.lock();
                // Successes, null results and failures all increment the same counter, so a batch
                // of 3 resets after any 3 callbacks in any mix.
                if(completedCount.incrementAndGet() == pendingCount){
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onFail(int resultCode, String errorMsg) {
            DxLogger.logInfo(TAG, "onFail status:" + resultCode + ", msg: " + errorMsg);
            ready = true;
            DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
            if (config != null) {
                config.onLoadError("mopub", notifyErrors);
                DxLogger.logDebug(TAG, "mChannelCallBack: loadAdError ...");
            }

            Lock lock = countLock;
            try {
                lock.lock();
                if(completedCount.incrementAndGet() == pendingCount){
                    // Unlike onSuccess, loading is cleared here only when the last request of the
                    // batch finishes.
                    loading = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

    };

}
