/*
 * Keeps a small pool of preloaded medium-rectangle banner ads filled up to a target size and hands
 * them out newest first. load works out how many fresh banners are missing and posts message 1001
 * to a main-thread handler, which fires that many requests, choosing ad unit ids in rotation. Each
 * request's outcome reaches loadCallback, which queues successes and counts outcomes until the
 * batch is complete, then clears loading so the next load can start a new batch. A delayed message
 * 3 reports a timeout to config unless a success removes it first, and nextFreshAd may trigger a
 * refill after each fetch.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobBannerCache extends AdProvider {

    static final String logTag = AdmobBannerCache.class.getSimpleName();
    /**
     * Target number of fresh banners to keep, set by the constructor and by setPlacement; zero
     * turns load into a no-op.
     */
    private int cacheSize;
    AdmobBannerQueue cache = null;
    /**
     * Grows across batches so that successive requests step through the configured ad unit ids
     * instead of always using the first.
     */
    int rotationIndex = 0; // 采用轮转计数器
    /**
     * Size of the current batch; while it is nonzero, load starts no new batch.
     */
    int pendingRequests = 0; // 尚未启动请求次数
    /**
     * Outcomes counted so far in the current batch; once it equals pendingRequests, both counters
     * go back to zero.
     */
    AtomicInteger completedCount = new AtomicInteger(0); // 已经完成的请求个数
    /**
     * Overwritten by every request, so the elapsed times reported by the listener measure from the
     * most recently started request of the batch.
     */
    long loadStartTime;
    /**
     * Shared by every call to load, so two callers cannot both see an idle batch and each start
     * one.
     */
    private final Lock loadLock = new ReentrantLock();
    /**
     * A non-null success is stored in the queue, and every counted outcome (a non-null success or
     * any failure) advances completedCount toward the batch size.
     */
    AdLoadCallback<AdmobBannerWrapper> loadCallback = new AdLoadCallback<AdmobBannerWrapper>() {
        @Override
        public void onStart() {
            DxLogger.logDebug(logTag, "onStart");
        }

        @Override
        public void onSuccess(int status, AdmobBannerWrapper wrapper) {
            // A null wrapper is only logged; it is not counted, so the batch cannot complete on
            // it.
            if (null == wrapper) {
                DxLogger.logDebug(logTag, "onSuccess status: " + status + ", AdmobBannerWrapper is null!");
            } else {
                DxLogger.logDebug(logTag, "onSuccess status: " + status + ", AdmobBannerWrapper: " + wrapper);
                cache.add(wrapper);

                // 更新装载状态
                ready = false;

                Lock locker = new ReentrantLock();
                try {
                    locker.lock();
                    // Example: with a batch of 2, the first outcome brings the count to 1 and the
                    // second to 2, which matches; loading is then cleared and both counters reset.
                    if (completedCount.incrementAndGet() == pendingRequests) { // 已经是最后一个
                        loading = false;
                        pendingRequests = 0;
                        completedCount.set(0);
                    }
                } finally {
                    locker.unlock();
                }
            }
        }

        @Override
        public void onFail(int status, String msg) {
            DxLogger.logInfo(logTag, "onFail status:" + status + ", msg: " + msg);

            ready = true;

            Lock locker = new ReentrantLock();
            try {
                locker.lock();
                if (completedCount.incrementAndGet() == pendingRequests) { // 已经是最后一个
                    loading = false;
                    pendingRequests = 0;
                    completedCount.set(0);
                }
            } finally {
                locker.unlock();
            }
        }
    };

    /**
     * count becomes the target pool size; the queue starts empty, and nothing is requested until
     * load is called.
     */
    public AdmobBannerCache(Context context, int sid, long cacheTime, int count) {
        super(context, sid, cacheTime);
        cacheSize = count;
        cache = new AdmobBannerQueue();
    }

    /**
     * Returns the configured target, not how many banners are held; getMaxCount gives the fresh
     * count.
     */
    @Override
    public int getCount() {
        return cacheSize;
    }

    @Override
    public void load() {
        if (cacheSize == 0) {
            DxLogger.logDebug(logTag, "refresh: cacheSize is zero");
        } else if (!loading && NetworkUtils2.isNetworkAvailable(context)) {
            Lock locker = loadLock;
            try {
                locker.lock();
                // Both counters at zero means no earlier batch is still waiting for outcomes.
                if (pendingRequests == 0 && completedCount.intValue() == 0) {
                    // Requests only the shortfall: a target of 3 with 1 fresh banner queued gives
                    // 2 requests, and a full pool gives none. countValid also destroys and removes
                    // stale banners before counting.
                    int cnt = this.cacheSize - cache.countValid();
                    if (cnt > 0) {
                        pendingRequests = cnt;

                        // The requests are issued from the main-looper handler, so AdView creation
                        // and loadAd run on the main thread whatever thread calls load.
                        Message message = this.handler.obtainMessage();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                }
            } finally {
                locker.unlock();
            }
        } else {
            DxLogger.logDebug(logTag, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
        }
    }

    @Override
    public Object getAd() {
        return nextFreshAd();
    }

    /**
     * Removes the returned banner from the pool, so each banner is handed out at most once;
     * returns null when no fresh one is left.
     */
    public NativeAdData nextFreshAd() {

        AdmobBannerWrapper wrapper;

        // Stale banners met on the way are destroyed and dropped; if the two newest are over two
        // hours old, both are destroyed and the third is returned.
        do {
            wrapper = cache.poll();
            /* 过滤过期数据 */
            if (wrapper != null && !wrapper.isFresh()) wrapper.destroy();
        } while (wrapper != null && !wrapper.isFresh());

        DxLogger.logDebug(logTag, "上报获取AdmobBanner广告数据结果 SID = " + type);
        BehaviorReporter.reportAdmobBGroup(context, null == wrapper ? "FAIL" : "OK", type);

        // When enabled, each fetch at once tops the pool back up; load ignores the call while a
        // batch is running.
        if (AdSdkConfig.getInstance(context).shouldRefreshOnFetch()) {
            load();
        }
        return wrapper;
    }

    /**
     * Counts only fresh banners, destroying and removing stale ones as a side effect.
     */
    @Override
    public int getMaxCount() {
        return cache.countValid();
    }

    /**
     * Changes the target; it takes effect on the next load and does not trim banners already
     * queued.
     */
    @Override
    public void setPlacement(int count) {
        cacheSize = count;
    }

    @Override
    public void release() {
        this.cache.clear();
    }

    /**
     * Message 1001 issues the pending batch and message 3 is the timeout that loadBanner posts for
     * each request.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1001:
                    loading = true;
                    for (int i = 0; i < pendingRequests; i++) {

                        // Ids are read again for every request, so a configuration change takes
                        // effect mid-batch.
                        List<String> adIds = AdConfigManager.getInstance(context).getAdmobBannerIds(type);
                        // With no ids configured, the whole batch is abandoned: counters and
                        // loading are reset so a later load can retry, and config hears of a load
                        // error.
                        if (adIds == null || adIds.size() == 0) {
                            pendingRequests = 0;
                            loading = false;
                            ready = true;
                            completedCount.set(0);
                            DxLogger.logDebug(logTag,"mChannelCallBack: " + config);
                            if (config != null) {
                                config.onLoadError("admobb", notifyErrors);
                                DxLogger.logDebug(logTag,"mChannelCallBack: loadAdError ...");
                            }
                            break;
                        }
                        DxLogger.logDebug(logTag, "开始拉取AdmobBanner 广告数据 SID = " + type);

                        // Example: with ids [a, b, c] and rotationIndex 7, 7 % 3 = 1 selects b and
                        // the index becomes 8.
                        String admobId = adIds.get(rotationIndex++ % adIds.size());
                        DxLogger.logDebug(logTag, "AdmobBanner DataSource  admobId = " + admobId);

                        loadBanner(admobId);
                    }
                    break;
                // Fires cacheTime after a request starts unless a successful load removed it; it
                // only notifies config and is not counted toward the batch.
                case 3:
                    DxLogger.logDebug(logTag, "mChannelCallBack: " + config);
                    if (config != null) {
                        config.onLoadTimeout("admobb", notifyErrors);
                        DxLogger.logDebug(logTag, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
            }
        }
    };

    /**
     * Issues one banner request; its outcome reaches loadCallback either at once when offline or
     * later from the AdView listener.
     */
    private void loadBanner(String adUnitId) {
        final String adUnitId_amb = adUnitId;

        // 更新装载状态
        loadCallback.onStart();

        // Failing immediately still gives the batch an outcome, so it can complete when offline.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            loadCallback.onFail(1000,
                    AdError.NETWORK_ERROR.getErrorMessage());
            DxLogger.logDebug(logTag,"doRefresh: if (!Utils.checkNetWork(mContext))");
        } else {
            DxLogger.logDebug(logTag, "Sid: " + type + ",adUnitId_amb:" + adUnitId_amb);
            final AdView view = new AdView(context);
            view.setAdUnitId(adUnitId_amb);
            view.setAdSize(AdSize.MEDIUM_RECTANGLE);
            view.setAdListener(new AdListener() {

                // Set on this view's first successful load; later events use it to route opens and
                // to tell an initial failure from one after success.
                private AdmobBannerWrapper wrapper = null;

                @Override
                public void onAdLoaded() {
                    DxLogger.logDebug(logTag, "admobb onAdloaded");

                    if (view == null) {
                        DxLogger.logDebug(logTag, "拉取AdmobBanner广告数据失败, AdmobbView is NULL!, mSID = " + type);
                        BehaviorReporter.reportAdmobBEvent(context, type, 2001,
                                SystemClock.elapsedRealtime() - loadStartTime);
                        loadCallback.onFail(3001,
                                AdError.UNKNOW_ERROR.getErrorMessage());

                    } else if (view.getParent() == null) {
                        // A wrapper is made only while the view has no parent; once the banner
                        // sits in a layout, further load events for it create no new wrapper and
                        // add nothing to the count.
                        wrapper = new AdmobBannerWrapper(context, type, view);

                        wrapper.setEventListener(eventListener);
                        loadCallback.onSuccess(200, wrapper);
                        DxLogger.logDebug(logTag, "拉取AdmobBanner广告数据成功!, mSID = " + type);
                        BehaviorReporter.reportAdmobBEvent(context, type, 200, SystemClock.elapsedRealtime() - loadStartTime);

                        // Removes every pending timeout on this handler, including those posted
                        // for other requests of the batch.
                        handler.removeMessages(3);

                        DxLogger.logDebug(logTag, "mChannelCallBack: " + config);
                        if (config != null) {
                            config.onLoadSuccess("admobb", notifyErrors);
                            DxLogger.logDebug(logTag, "mChannelCallBack: loadAdSuccess ...");
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    DxLogger.logDebug(logTag, "admobb onAdFailedToLoad , errorCode:" + String.valueOf(errorCode));
                    DxLogger.logDebug(logTag, "拉取AdmobBanner广告数据失败!, mSID = " + type);
                    BehaviorReporter.reportAdmobBEvent(context, type, errorCode, SystemClock.elapsedRealtime() - loadStartTime);
                    // A view that already produced a wrapper has been counted, so a later failure
                    // on it is not counted again.
                    if (wrapper == null) {
                        loadCallback.onFail(1001,
                                String.valueOf(errorCode));
                    }
                    DxLogger.logDebug(logTag, "mChannelCallBack: " + config);

                    if (config != null) {
                        config.onLoadError("admobb", notifyErrors);
                        DxLogger.logDebug(logTag, "mChannelCallBack: loadAdError ...");
                    }
                }

                @Override
                public void onAdOpened() {
                    DxLogger.logDebug(logTag, "admobb onAdOpened");
                    // Opening the ad is handled as a click, which notifies the listener and
                    // reports the click.
                    if (wrapper != null) {
                        wrapper.onClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    DxLogger.logDebug(logTag, "admobb onAdClosed");
                }

                @Override
                public void onAdLeftApplication() {
                    DxLogger.logDebug(logTag, "onAdLeftApplication");
                }
            });

            // 增加加载广告超时处理
            Message message = this.handler.obtainMessage();
            message.what = 3;
            // The timeout delay reuses cacheTime.
            handler.sendMessageDelayed(message, cacheTime);

            AdRequest request = new AdRequest.Builder().build();
            view.loadAd(request);

            loadStartTime = SystemClock.elapsedRealtime();
            loadCallback.onStart();
        }
    }

}
