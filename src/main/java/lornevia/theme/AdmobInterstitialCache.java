/*
 * Keeps a pool of preloaded interstitial ads, one by default, topped up to a target size and
 * handed out one at a time. load works out how many fresh ads are missing and posts message 1001
 * to a main-thread handler, which starts that many InterstitialAd requests with ad unit ids taken
 * in rotation. Each outcome goes through loadCallback, which queues successes and counts outcomes
 * until the batch is complete and loading clears. A delayed message 3 notifies config of a timeout
 * unless a success removes it, and the ad listener forwards open, click and close events to the
 * loaded wrapper.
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
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobInterstitialCache extends AdProvider {

    static final String logTag = AdmobInterstitialCache.class.getSimpleName();

    /**
     * Target pool size; zero makes load do nothing.
     */
    private int cacheSize;
    ItemQueue cache = null;
    /**
     * Carried across batches so requests cycle through the configured interstitial ids.
     */
    int rotationIndex = 0; // 采用轮转计数器
    /**
     * Batch size; a nonzero value blocks load from starting another batch.
     */
    int pendingRequests = 0; // 尚未启动请求次数
    /**
     * Counted outcomes of the current batch; both counters reset when this reaches
     * pendingRequests.
     */
    AtomicInteger completedCount = new AtomicInteger(0); // 已经完成的请求个数
    long loadStartTime;
    /**
     * Holds the ad of the most recent request; every new request overwrites it.
     */
    InterstitialAd interstitialAd;
    private final Lock loadLock = new ReentrantLock();
    /**
     * Successes with a wrapper are queued; those and all failures are counted toward the batch.
     */
    AdLoadCallback<AdmobInterstitialWrapper> loadCallback = new AdLoadCallback<AdmobInterstitialWrapper>() {
        @Override
        public void onStart() {
            DxLogger.logDebug(logTag,"onStart");
        }

        @Override
        public void onSuccess(int status, AdmobInterstitialWrapper wrapper) {
            if (null == wrapper) {
                DxLogger.logDebug(logTag,"onSuccess status: " + status + ", AdmobInterstitialWrapper is null!");
            } else {
                DxLogger.logDebug(logTag,"onSuccess status: " + status + ", AdmobInterstitialWrapper: " + wrapper);
                cache.add(wrapper);

                // 更新装载状态
                ready = false;

                Lock locker = new ReentrantLock();
                try {
                    locker.lock();
                    // Example: with 3 pending, the third counted outcome makes the count 3, ending
                    // the batch and resetting both counters.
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
            DxLogger.logInfo(logTag,"onFail status:" + status + ", msg: " + msg);

            ready = true;

            Lock locker = new ReentrantLock();
            try {
                locker.lock();
                if (completedCount.incrementAndGet() == pendingRequests) {
                    // 已经是最后一个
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
     * Sets the pool target to a single ad.
     */
    public AdmobInterstitialCache(Context context, int sid, long cacheTime) {
        this(context, sid, cacheTime, 1);
    }

    public AdmobInterstitialCache(Context context, int sid, long cacheTime, int count) {
        super(context, sid, cacheTime);
        cacheSize = count;
        cache = new ItemQueue();
    }

    /**
     * Gives the target size, while getMaxCount gives how many fresh ads are queued.
     */
    @Override
    public int getCount() {
        return cacheSize;
    }

    @Override
    public void setPlacement(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    @Override
    public void load() {
        if (cacheSize == 0) {
            DxLogger.logDebug(logTag,"refresh: cacheSize is zero");
        } else if (!loading && NetworkUtils2.isNetworkAvailable(context)) {
            Lock locker = loadLock;
            try {
                locker.lock();
                // A new batch starts only once the previous one has been fully counted.
                if (pendingRequests == 0 && completedCount.intValue() == 0) {
                    // Example: a target of 2 with no fresh ad queued gives 2 requests.
                    int cnt = this.cacheSize - cache.countValid();
                    if (cnt > 0) {
                        pendingRequests = cnt;
                        // The handler runs on the main looper, so the InterstitialAd objects are
                        // created and loaded there.
                        Message message = this.handler.obtainMessage();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                }
            } finally {
                locker.unlock();
            }
        } else {
            DxLogger.logDebug(logTag,"doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
        }
    }

    @Override
    public Object getAd() {
        return nextFreshAd();
    }

    /**
     * Returns the newest fresh ad or null; ads older than 30 minutes polled on the way are skipped
     * and not returned.
     */
    public NativeAdData nextFreshAd() {
        AdmobInterstitialWrapper wrapper;
        do {
            wrapper = cache.poll();
            /* 过滤过期数据 */
        } while (wrapper != null && !wrapper.isFresh());

        DxLogger.logDebug(logTag,"上报获取admob插屏广告数据结果 SID = " + type);
        BehaviorReporter.reportAmisGroup(context, null == wrapper ? "FAIL" : "OK", type);

        // When enabled, each fetch at once tops the pool back up.
        if (AdSdkConfig.getInstance(context).shouldRefreshOnFetch()) {
            load();
        }

        return wrapper;
    }

    @Override
    public int getMaxCount() {
        return cache.countValid();
    }

    @Override
    public void release() {
        cache.clear();
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    loading = true;

                    for (int i = 0; i < pendingRequests; i++) {
                        // Ids are read again for every request of the batch.
                        List<String> adIds = AdConfigManager.getInstance(context).getAdmobInterstitialIds(type);

                        // Missing ids abandon the whole batch and reset its state so a later load
                        // can retry.
                        if (adIds == null || adIds.size() == 0) {
                            pendingRequests = 0;
                            loading = false;
                            ready = true;
                            completedCount.set(0);
                            if (config != null) {
                                config.onLoadError("admobis", notifyErrors);
                                DxLogger.logDebug(logTag,"amis插屏渠道ID配置问题, amisIds : " + adIds);
                            }

                            break;
                        }

                        DxLogger.logDebug(logTag,"开始拉取AdmobInterstitial广告数据 SID = " + type);
                        // Example: with two ids and rotationIndex 5, 5 % 2 = 1 picks the second id
                        // and the index becomes 6.
                        String admobId = adIds.get(rotationIndex++ % adIds.size());
                        DxLogger.logDebug(logTag,"AdmobInterstitial  DataSource  AdmobInterstitialId = " + admobId);
                        loadInterstitial(admobId);
                    }
                    break;

                // Posted with a cacheTime delay for each request; it only notifies config and does
                // not count toward the batch.
                case 3:
                    DxLogger.logDebug(logTag,"mChannelCallBack: " + config);
                    if (config != null) {
                        config.onLoadTimeout("admobis", notifyErrors);
                        DxLogger.logDebug(logTag,"mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
            }
        }
    };


    /**
     * Issues one interstitial request; offline it fails at once, otherwise the listener delivers
     * the outcome.
     */
    private void loadInterstitial(String adUnitId_ami) {

        // 更新装载状态
        loadCallback.onStart();

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            loadCallback.onFail(1000,
                    AdError.NETWORK_ERROR.getErrorMessage());
            DxLogger.logDebug(logTag,"doRefresh: if (!Utils.checkNetWork(mContext))");
        } else {
            DxLogger.logDebug(logTag,"amisId:" + adUnitId_ami);
            final InterstitialAd ad = new InterstitialAd(context);
            interstitialAd = ad;
            interstitialAd.setAdUnitId(adUnitId_ami);
            interstitialAd.setAdListener(new AdListener() {

                // Set only by a successful load, so the display events below reach a wrapper only
                // for an ad that loaded.
                private AdmobInterstitialWrapper wrapper = null;

                @Override
                public void onAdClosed() {
                    DxLogger.logDebug(logTag,"onAdClosed");
                    if (wrapper != null) {
                        wrapper.onClosed();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    DxLogger.logDebug(logTag,"拉取AdmobInterstitial广告数据失败!, mSID = " + type + ",errorCode:" + errorCode);
                    BehaviorReporter.reportAmisEvent(context, type, errorCode, SystemClock.elapsedRealtime() - loadStartTime);
                    // Every failure is counted, with the error code as both status and message.
                    loadCallback.onFail(errorCode, String.valueOf(errorCode));
                    DxLogger.logDebug(logTag,"mChannelCallBack: " + config);

                    if (config != null) {
                        config.onLoadError("admobis", notifyErrors);
                        DxLogger.logDebug(logTag,"mChannelCallBack: loadAdError ...");
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Checks the shared field but wraps the local ad, because by the time this
                    // fires the field may point at a later request's ad.
                    if (interstitialAd == null) {
                        DxLogger.logDebug(logTag,"拉取AdmobInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + type);
                        BehaviorReporter.reportAmisEvent(context, type, 2001,
                                SystemClock.elapsedRealtime() - loadStartTime);
                        loadCallback.onFail(3001,
                                AdError.UNKNOW_ERROR.getErrorMessage());

                    } else {
                        wrapper = new AdmobInterstitialWrapper(context, type, ad);
                        wrapper.setEventListener(eventListener);
                        loadCallback.onSuccess(200, wrapper);
                        DxLogger.logDebug(logTag,"拉取AdmobInterstitial广告数据成功!, mSID = " + type);
                        BehaviorReporter.reportAmisEvent(context, type, 200, SystemClock.elapsedRealtime() - loadStartTime);

                        // Removes every pending timeout message on this handler, including those
                        // of other requests still loading.
                        handler.removeMessages(3);

                        DxLogger.logDebug(logTag,"mChannelCallBack: " + config);
                        if (config != null) {
                            config.onLoadSuccess("admobis", notifyErrors);
                            DxLogger.logDebug(logTag,"mChannelCallBack: loadAdSuccess ...");
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    DxLogger.logDebug(logTag,"onAdmobInterstitialClicked: AdmobInterstitialCacheManager onAdOpened()");
                    if (wrapper != null) {
                        wrapper.onOpened();
                    }
                }

                // For an interstitial, leaving the application is what counts as a click.
                @Override
                public void onAdLeftApplication() {
                    DxLogger.logDebug(logTag,"onAdLeftApplication--click");
                    if (wrapper != null) {
                        wrapper.onClicked();
                    }
                }
            });

            Message message = this.handler.obtainMessage();
            message.what = 3;
            // The timeout delay reuses cacheTime.
            handler.sendMessageDelayed(message, cacheTime);

            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);

            // Recorded after loadAd, so elapsed times count from the most recently started
            // request.
            loadStartTime = SystemClock.elapsedRealtime();
            loadCallback.onStart();
        }
    }
}
