/*
 * Fills a BannerPool with MoPub banner views up to cacheSize and hands them out one at a time.
 * load counts the still-valid pooled banners, stores the shortfall in pendingCount and posts
 * LOAD_SINGLE_AD to a main-looper handler. That handler issues that many requestBanner calls,
 * rotating through the configured ad unit IDs. Each banner's listener reports through
 * loadCallback, whose onSuccess and onFail both increment completedCount under batchLock; when the
 * count reaches pendingCount the batch ends and loading is cleared. pollAd pops banners,
 * discarding expired or already-attached views, and may start another load.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/** cache for mopub banner ads */
public class MopubBannerCache extends AdProvider {
    static final String logTag = MopubBannerCache.class.getSimpleName();

    BannerPool pool = null;
    long requestStartTime;
    /**
     * Rolling counter into the ad unit ID list; it is reduced modulo the list size only where it
     * is used, so it keeps growing across batches.
     */
    int mopubIdIndex = 0;

    private int cacheSize;

    /**
     * cacheSize is the target number of pooled banners, and cacheTime is also used below as the
     * delay of each request's timeout message.
     */
    public MopubBannerCache(Context context, int type, long cacheTime, int cacheSize) {
        super(context, type, cacheTime);
        this.cacheSize = cacheSize;
        pool = new BannerPool();
    }

    @Override
    public Object getAd() {
        return pollAd();
    }

    /**
     * Returns the configured target size, not the number of banners currently pooled; getMaxCount
     * gives the live count.
     */
    @Override
    public int getCount() {
        return cacheSize;
    }

    @Override
    public void load() {
        // A target of zero turns loading off entirely.
        if (cacheSize == 0) {
            DxLogger.logDebug(logTag, "refresh: cacheSize is zero");
            return;
        }

        // A batch already being issued or a missing network skips the call; loading itself is set
        // only when the handler starts issuing the batch.
        if (loading || !NetworkUtils2.isNetworkAvailable(context)) {
            DxLogger.logDebug(logTag, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }

        ReentrantLock lock = batchLock;
        try {
            lock.lock();
            // A new batch starts only after the previous one has fully settled, meaning the last
            // callback reset both counters to zero.
            if (pendingCount == 0 && completedCount.intValue() == 0) {
                // Example: cacheSize 3 with one valid banner left in the pool gives needLoadCount
                // 2, so the handler issues two requests; a full pool gives zero and nothing is
                // posted.
                int needLoadCount = cacheSize - pool.evictExpired();
                if (needLoadCount > 0) {
                    pendingCount = needLoadCount;
                    Message message = handler.obtainMessage();
                    message.what = LOAD_SINGLE_AD;
                    handler.sendMessage(message);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Pops banners from the head until one is both unexpired and not attached to any parent view,
     * destroying every rejected view on the main thread. Returns null once the pool is exhausted,
     * and the outcome is reported as OK or FAIL before the optional refill.
     */
    public NativeAdData pollAd() {
        MopubBannerWrapper wrapper;
        while ((wrapper = pool.pollBanner()) != null) {
            if (!wrapper.isValid()) {
                MoPubView viewToDiscard = (MoPubView) wrapper.getRawAd();
                if (viewToDiscard != null) {
                    destroyView(viewToDiscard);
                }
            } else {
                MoPubView view = (MoPubView) wrapper.getRawAd();
                // A view that already has a parent is part of a view hierarchy, so it is destroyed
                // rather than handed out a second time.
                if (view.getParent() != null) {
                    destroyView(view);
                } else {
                    break;
                }
            }
        }

        DxLogger.logDebug(logTag, "上报获取MopubBanner广告数据结果 SID = " + type);
        BehaviorReporter.reportMopubBGroup(context, wrapper == null ? "FAIL" : "OK", type);

        if (AdSdkConfig.getInstance(context).q()) {
            load();
        }

        return wrapper;
    }

    /**
     * Destruction is posted to the main thread through ThreadUtils.postToMain instead of running
     * on the caller's thread.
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
     * Gives the number of valid pooled banners, and prunes and destroys expired ones as a side
     * effect.
     */
    @Override
    public int getMaxCount() {
        return pool.evictExpired();
    }

    /**
     * Empties the pool, so later polls return null until another load refills it.
     */
    @Override
    public void release() {
        pool.clearAll();
    }

    /**
     * Starts one banner request for the given ad unit. Without a network it fails at once through
     * loadCallback, which still counts toward the batch so the batch can finish. Otherwise it
     * builds a MoPubView, attaches a listener that feeds loadCallback, and posts a timeout message
     * delayed by cacheTime.
     */
    private void requestBanner(String adUnitID) {
        loadCallback.onStart();
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            loadCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            DxLogger.logDebug(logTag, "doRefresh: if (!Utils.checkNetWork(mContext))");
        } else {
            MoPubView view = new MoPubView(context);
            // Autorefresh is off so a pooled view keeps the ad it loaded instead of replacing it
            // on its own.
            view.setAutorefreshEnabled(false);
            view.setBannerAdListener(new BannerAdListener() {
                // Set on a successful load so that later clicks on this view can be forwarded
                // through the wrapper.
                private MopubBannerWrapper wrapper = null;

                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                    if (moPubView == null) {
                        DxLogger.logDebug(logTag, "拉取MopubBanner广告数据失败, MopubView is NULL!, mSID = " + type);
                        BehaviorReporter.reportMopubBEvent(context, type, 2001, SystemClock.elapsedRealtime() - requestStartTime);
                        loadCallback.onFail(3001, AdError.UNKNOW_ERROR.getErrorMessage());
                    } else if (moPubView.getParent() == null) {
                        wrapper = new MopubBannerWrapper(context, type, moPubView);
                        wrapper.setEventListener(eventListener);
                        loadCallback.onSuccess(200, wrapper);
                        DxLogger.logDebug(logTag, "拉取MopubBanner广告数据成功!, mSID = " + type);
                        BehaviorReporter.reportMopubBEvent(context, type, 200, SystemClock.elapsedRealtime() - requestStartTime);

                        // removeMessages drops every queued timeout message, including ones posted
                        // by other requests of the same batch.
                        handler.removeMessages(MSG_LOAD_AD_TIMEOUT);

                        DxLogger.logDebug(logTag, "mChannelCallBack: " + String.valueOf(config));
                        if (config != null) {
                            config.onLoadSuccess("mopubb", notifyErrors);
                            DxLogger.logDebug(logTag, "mChannelCallBack: loadAdSuccess ...");
                        }

                        // Schedules an eviction pass 1000 * 60 * 5 ms, which is five minutes,
                        // after each successful load.
                        Message mgs = handler.obtainMessage();
                        mgs.what = MSG_UPDATE_NATIVE;
                        handler.sendMessageDelayed(mgs, 1000 * 60 * 5);
                    }
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                    DxLogger.logDebug(logTag, "拉取MopubBanner广告数据失败!, mSID = " + type);
                    // The reported code is the hash of the MoPub error name, or 2001 when no error
                    // code is given.
                    BehaviorReporter.reportMopubBEvent(context, type,
                            moPubErrorCode == null ? 2001 : moPubErrorCode.toString().hashCode(), SystemClock.elapsedRealtime() - requestStartTime);
                    loadCallback.onFail(1001, moPubErrorCode == null ? AdError.UNKNOW_ERROR.getErrorMessage() : moPubErrorCode.toString());
                    if (moPubView != null) {
                        destroyView(moPubView);
                    }

                    DxLogger.logDebug(logTag, "mChannelCallBack: " + String.valueOf(config));

                    if (config != null) {
                        config.onLoadError("mopubb", notifyErrors);
                        DxLogger.logDebug(logTag, "mChannelCallBack: loadAdError ...");
                    }
                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {
                    DxLogger.logDebug(logTag, "##### onBannerClicked: MopubBannerCacheManager onBannerClicked()");
                    if (wrapper != null) {
                        wrapper.reportClick();
                    }
                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {
                    DxLogger.logDebug(logTag,
                            "##### onBannerExpanded: MopubBannerCacheManager onBannerExpanded()");
                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {
                    DxLogger.logDebug(logTag,
                            "##### onBannerExpanded: MopubBannerCacheManager onBannerCollapsed()");
                }
            });
            // The timeout only notifies config after cacheTime ms; it neither ends the batch nor
            // cancels the request.
            Message mgs = handler.obtainMessage();
            mgs.what = MSG_LOAD_AD_TIMEOUT;
            handler.sendMessageDelayed(mgs, cacheTime);
            view.setAdUnitId(adUnitID);
            view.loadAd();
            // Durations sent by the listener are measured from this point, taken right after
            // loadAd is called.
            requestStartTime = SystemClock.elapsedRealtime();
            loadCallback.onStart();
        }
    }

    /************************************* internal logic for update ***********************************/

    AtomicInteger completedCount = new AtomicInteger(0);
    private final ReentrantLock batchLock = new ReentrantLock();
    /**
     * Size of the current batch; it is read and reset together with completedCount under
     * batchLock, and zero in both means no batch is open.
     */
    int pendingCount = 0;
    private static final int MSG_LOAD_AD_TIMEOUT = 3;
    private static final int MSG_UPDATE_NATIVE = 4;
    private static final int LOAD_SINGLE_AD = 1001;

    /**
     * Shared by every request. Each terminal callback increments completedCount, and the one that
     * makes it equal to pendingCount closes the batch by clearing loading and resetting both
     * counters. Example: with pendingCount 2, a success brings the count to 1 and a later failure
     * to 2, which ends the batch.
     */
    AdLoadCallback<MopubBannerWrapper> loadCallback = new AdLoadCallback<MopubBannerWrapper>() {
        @Override
        public void onStart() {
            DxLogger.logDebug(logTag, "onStart");
        }

        @Override
        public void onSuccess(int ec, MopubBannerWrapper nativeAd) {
            // A null wrapper returns before counting, so it does not advance the batch.
            if (nativeAd == null) {
                DxLogger.logDebug(logTag, "onSuccess status: " + ec + ", MopubBannerWrapper is null!");
                return;
            }
            DxLogger.logDebug(logTag, "onSuccess status: " + ec + ", MopubBannerWrapper: " + nativeAd);
            pool.addBanner(nativeAd);
            ready = false;
            ReentrantLock lock = batchLock;
            try {
                lock.lock();
                int prevCount = completedCount.incrementAndGet();
                if (prevCount == pendingCount) {
                    loading = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onFail(int ec, String emsg) {
            DxLogger.logInfo(logTag, "onFail status:" + ec + ", msg: " + emsg);
            ready = true;

            ReentrantLock lock = batchLock;
            try {
                lock.lock();
                int ccount = completedCount.incrementAndGet();
                if (ccount == pendingCount) {
                    loading = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }
    };

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case LOAD_SINGLE_AD:
                    loading = true;
                    // Runs pendingCount times, and each iteration reads the ID list again.
                    for (int i = 0; i < pendingCount; i++) {
                        List<String> idlist = AdConfigManager.getInstance(context).getMopubBannerIds(type);
                        // With no IDs configured the batch is abandoned and both counters are
                        // reset, so the next load can open a new batch.
                        if (idlist == null || idlist.size() == 0) {
                            loading = false;
                            pendingCount = 0;
                            DxLogger.logDebug(logTag, "MoPubBanner  mopubId is NULL.");

                            if (config != null) {
                                config.onLoadError("mopubb", notifyErrors);
                            }
                            ready = true;
                            completedCount.set(0);
                            break;
                        }
                        DxLogger.logDebug(logTag, "开始拉取MoPubBanner 广告数据 SID = " + type);

                        // Example: with three IDs and mopubIdIndex at 4, index 4 % 3 = 1 is used
                        // and the counter becomes 5.
                        String mopubId = idlist.get(mopubIdIndex++% idlist.size());
                        DxLogger.logDebug(logTag, "MoPubBanner DataSource  mopubId = " + mopubId);

                        requestBanner(mopubId);
                    }
                    break;
                case MSG_LOAD_AD_TIMEOUT:
                    DxLogger.logDebug(logTag, "mChannelCallBack: " + String.valueOf(config));
                    if (config != null) {
                        config.onLoadTimeout("mopubb", notifyErrors);
                        DxLogger.logDebug(logTag, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                // Posted five minutes after each successful load to prune expired banners.
                case MSG_UPDATE_NATIVE:
                    pool.evictExpired();
                    break;
            }
        }
    };

    /**
     * The placement value replaces the target cache size and takes effect on the next load.
     */
    @Override
    public void setPlacement(int placement) {
        this.cacheSize = placement;
    }
}
