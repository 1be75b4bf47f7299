/*
 * Keeps a pool of preloaded banner ads filled up to cacheSize and hands them out one at a time.
 * load() works out how many ads are missing, records that number as pendingCount under mCountLock
 * and posts message 1001 to a main-thread handler, which then calls requestAd once per missing ad.
 * Each request builds a MoPubView whose listener sends loads and failures to mCallback. A success
 * adds a DuRtbWrapper to cachePool, and every completion is counted so the last one of a batch
 * clears loading and the counters. pollCachedAd drains the pool until it finds a usable ad, then
 * calls load() again when auto refresh is on.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.durtb.mobileads.MoPubErrorCode;
import com.durtb.mobileads.MoPubView;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DuRtbCacheManager extends AdProvider {

    /**
     * Holds the wrappers that are ready to hand out; getMaxCount reports its current size, while
     * getCount reports the target cacheSize.
     */
    AdPool cachePool = null;
    /**
     * Cache size to keep
     */
    private int cacheSize;
    /*package*/ int pendingCount = 0;
    /*package*/ long lastRequestTime;
    /**
     * Counts the callbacks finished in the current batch and is compared with pendingCount to find
     * the batch's end; load() starts a new batch only when both are 0.
     */
    AtomicInteger completedCount = new AtomicInteger(0);
    /**
     * Guards pendingCount and completedCount together, so the end of one batch and the start of
     * the next cannot interleave; load() and both callbacks take it.
     */
    private final Lock mCountLock = new ReentrantLock();


    /**
     * Receives the outcome of each request made by requestAd; the success path is what fills
     * cachePool.
     */
    AdLoadCallback<DuRtbWrapper> mCallback = new AdLoadCallback<DuRtbWrapper>() {

        @Override
        public void onStart() {
            DxLogger.logDebug("DuRTBCacheManager", "ToolboxRestCallback onStart");
        }

        @Override
        public void onSuccess(int status, DuRtbWrapper adData) {
            // A null wrapper is only logged.
            if (adData == null) {
                DxLogger.logDebug("DuRTBCacheManager", "ToolboxRestCallback onSuccess status: " + status + ", DuRTBWrapper is null!");
            } else {
                DxLogger.logDebug("DuRTBCacheManager", "ToolboxRestCallback onSuccess status: " + status + ", DuRTBWrapper: " + adData);
                cachePool.add(adData);
                ready = false;
                Lock countLock = mCountLock;
                try {
                    countLock.lock();
                    // The last callback of a batch, success or failure, clears loading and both
                    // counters. With pendingCount 3, the third callback ends the batch.
                    int count = completedCount.incrementAndGet();
                    if (count == pendingCount) {
                        loading = false;
                        pendingCount = 0;
                        completedCount.set(0);
                    }
                } finally {
                    countLock.unlock();
                }
            }
        }

        @Override
        public void onFail(int status, String msg) {
            DxLogger.logInfo("DuRTBCacheManager", "ToolboxRestCallback onFail status:" + status + ", msg: " + msg);
            ready = true;
            Lock countLock = mCountLock;
            try {
                countLock.lock();
                // Failures count toward the batch the same way successes do, so a batch still ends
                // when requests fail; with pendingCount 2, one success and then one failure end it
                // on the failure.
                int count = completedCount.incrementAndGet();
                if (count == pendingCount) {
                    loading = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                countLock.unlock();
            }
        }
    };
    /**
     * Bound to the main looper, so requests, MoPubView creation and timeout handling all run on
     * the main thread: 1001 starts a batch, 3 is a load timeout and 4 is a delayed expiry check.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // start one request per missing ad
                case 1001:
                    // Set before any request is issued, so a load() that arrives while this batch
                    // runs returns early.
                    loading = true;
                    for (int i = 0; i < pendingCount; ++i) {
                        requestAd();
                    }
                    break;
                // load timed out
                case 3:
                    if (config != null) {
                        config.onLoadTimeout("durtb", notifyErrors);
                        DxLogger.logDebug("DuRTBCacheManager", "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                // cached ad expired
                case 4:
                    cachePool.size();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The pool starts empty and nothing is requested until load() is called; cacheSize is the
     * number of ads the pool aims to hold.
     */
    public DuRtbCacheManager(Context context, int type, long timeout, int cacheSize) {
        super(context, type, timeout);
        this.cacheSize = cacheSize;
        this.cachePool = new AdPool();
    }

    @Override
    public Object getAd() {
        return pollCachedAd();
    }

    /**
     * Returns the first pooled ad that is both valid and detached, or null once the pool runs out.
     * For a pool of expired, attached and fresh ads, the first two views are destroyed and the
     * fresh one is returned. The result is reported as OK or FAIL either way.
     */
    public NativeAdData pollCachedAd() {

        DuRtbWrapper info;

        while (true) {
            info = cachePool.poll();
            if (info == null) {
                break;
            }

            // An ad older than the configured valid duration is thrown away, and its view is
            // destroyed if it has one.
            if (!info.isValid()) {
                MoPubView moPubView = (MoPubView) info.getRawAd();
                if (moPubView != null) {
                    destroyView(moPubView);
                }
                continue;
            }

            MoPubView moPubView = (MoPubView) info.getRawAd();

            // A view that already has a parent is showing somewhere else, so it cannot be handed
            // out again and is destroyed instead.
            if (moPubView.getParent() == null) {
                break;
            }

            destroyView(moPubView);
        }

        DxLogger.logDebug("DuRTBCacheManager", "上报获取DuRTB广告数据结果 SID = " + type);
        BehaviorReporter.reportDurtbGroup(context, info == null ? "FAIL" : "OK", type);
        // Handing out an ad leaves a gap in the pool, and this refills it; load() itself skips the
        // refill if a batch is already running.
        if (AdSdkConfig.getInstance(context).isAutoRefresh()) {
            load();
        }
        return info;
    }

    @Override
    public int getCount() {
        return cacheSize;
    }

    /**
     * Does nothing when cacheSize is 0, when a batch is loading or when there is no network.
     */
    @Override
    public void load() {
        if (cacheSize == 0) {
            DxLogger.logDebug("DuRTBCacheManager", "refresh: cacheSize is zero");
            return;
        }

        if (loading || !NetworkUtils2.isNetworkAvailable(context)) {
            DxLogger.logDebug("DuRTBCacheManager", "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }

        Lock countLock = mCountLock;
        try {
            countLock.lock();
            // A batch starts only when no earlier batch is still counting. With cacheSize 3 and 1
            // pooled ad, pendingCount becomes 2 and two requests follow. A full pool gives 0, or a
            // negative number if setPlacement lowered cacheSize, and then no request is made.
            if (pendingCount == 0 && completedCount.intValue() == 0) {
                int needAdCount = cacheSize - cachePool.size();
                if (needAdCount > 0) {
                    pendingCount = needAdCount;
                    Message message = handler.obtainMessage();
                    message.what = 1001;
                    handler.sendMessage(message);
                }
            }
        } finally {
            countLock.unlock();
        }
    }


    @Override
    public int getMaxCount() {
        return cachePool.size();
    }

    @Override
    public void release() {
        cachePool.release();
    }

    /**
     * request nativead
     */
    final void requestAd() {
        mCallback.onStart();
        // Without a network the request fails at once through onFail, so the batch count still
        // advances and loading is cleared at the end.
        if(!NetworkUtils2.isNetworkAvailable(context)){
            mCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            DxLogger.logDebug("DuRTBCacheManager", "doRefresh: if (!Utils.checkNetWork(mContext))");
        }else {
            final MoPubView moPubView = new MoPubView(context);
            // Automatic refresh is turned off so that a pooled view keeps the ad it loaded.
            moPubView.setAutorefreshEnabled(false);
            MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener() {
                //To store the mopub ad for click event
                private DuRtbWrapper strongRef;

                @Override
                public void onBannerLoaded(MoPubView view) {
                    if (view == null) {
                        DxLogger.logDebug("DuRTBCacheManager", "拉取DuRTB广告数据失败, MopubView is NULL!, mSID = " + type);
                        BehaviorReporter.reportDurtbEvent(context, type, 2001, SystemClock.elapsedRealtime() - lastRequestTime);
                        mCallback.onFail(3001, AdError.UNKNOW_ERROR.getErrorMessage());
                    } else if (view.getParent() == null) {
                        strongRef = new DuRtbWrapper(context, type, view);
                        strongRef.setEventListener(eventListener);
                        mCallback.onSuccess(200, strongRef);
                        DxLogger.logDebug("DuRTBCacheManager", "拉取DuRTB广告数据成功!, mSID = " + type);
                        BehaviorReporter.reportDurtbEvent(context, type, 200, SystemClock.elapsedRealtime() - lastRequestTime);
                        // Removes the pending timeout messages (code 3), so a load that has
                        // succeeded does not also report a timeout.
                        handler.removeMessages(3);
                        if (config != null) {
                            config.onLoadSuccess("durtb", notifyErrors);
                            DxLogger.logDebug("DuRTBCacheManager", "mChannelCallBack: loadAdSuccess ...");
                        }
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        // Schedules code 4 to run 300000 ms (five minutes) after the load.
                        handler.sendMessageDelayed(message, 300000L);
                    }
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
                    DxLogger.logDebug("DuRTBCacheManager", "拉取DuRTB广告数据失败!, mSID = " + type);
                    // Reports the hash of the error code's name as the event code, or 2001 when no
                    // code is given.
                    BehaviorReporter.reportDurtbEvent(context, type, errorCode == null ? 2001 : errorCode.toString().hashCode(), SystemClock.elapsedRealtime() - lastRequestTime);
                    mCallback.onFail(1001, errorCode == null ? AdError.UNKNOW_ERROR.getErrorMessage() : errorCode.toString());
                    if (config != null) {
                        config.onLoadError("durtb", notifyErrors);
                        DxLogger.logDebug("DuRTBCacheManager", "mChannelCallBack: loadAdError ...");
                    }
                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {
                    DxLogger.logDebug("DuRTBCacheManager", "##### onBannerClicked: DuRTBCacheManager onBannerClicked()");
                    if (strongRef != null) {
                        strongRef.onClicked();
                    }
                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {
                    DxLogger.logDebug("DuRTBCacheManager", "##### onBannerExpanded: DuRTBCacheManager onBannerExpanded()");
                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {
                    DxLogger.logDebug("DuRTBCacheManager", "##### onBannerExpanded: DuRTBCacheManager onBannerCollapsed()");
                }
            };
            moPubView.setBannerAdListener(bannerAdListener);
            // The timeout is delayed by cacheTime; if no load succeeds before then, the handler
            // notifies config of a timeout.
            Message message = handler.obtainMessage();
            message.what = 3;
            handler.sendMessageDelayed(message, cacheTime);
            moPubView.setAdUnitId(String.valueOf(type));
            DxLogger.logDebug("DuRTBCacheManager", "开始拉取DuRTB 广告数据 SID = " + type);
            moPubView.loadAd();
            // Shared by all requests, so the latencies the listeners report are measured from the
            // most recent loadAd call.
            lastRequestTime = SystemClock.elapsedRealtime();
            mCallback.onStart();
        }
    }

    /**
     * Posts the destroy call to the main thread, so views can be torn down safely from whatever
     * thread calls pollCachedAd.
     */
    private void destroyView(final MoPubView view) {
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                view.destroy();
            }
        });
    }

    /**
     * Changes the target pool size, which is used at the next load().
     */
    @Override
    public void setPlacement(int pCount) {
        cacheSize = pCount;
    }
}
