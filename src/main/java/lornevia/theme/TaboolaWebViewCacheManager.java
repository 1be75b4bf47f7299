/*
 * Keeps a pool of TaboolaAd objects for one placement, each backed by its own TaboolaView. load
 * posts message 0 to a main-thread handler. The handler reads the placement's parameters from
 * AdConfigManager and calls loadAd, which builds and starts a view and schedules timeout message
 * 1. When the view reports onOpened, the ad enters adPool and config hears of the success. pollAd
 * pops the newest fresh ad and can start the next load. Each load fetches a single ad.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.AdError;

import java.util.Map;

public class TaboolaWebViewCacheManager extends AdProvider {
    static final String TAG = TaboolaWebViewCacheManager.class.getSimpleName();
    private int cacheSize;
    /**
     * Elapsed-realtime mark taken right after the view starts loading. Event reports measure
     * durations from it.
     */
    long startTime;
    TaboolaAdPool adPool;
    /**
     * Replaced on every loadAd call; each TaboolaAd keeps its own reference to the view it was
     * created with.
     */
    TaboolaView webLoader;
    /**
     * Both message codes are handled on the main thread, so view creation in loadAd happens there
     * as well.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // fetch new content
                case 0:
                    DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "handleMessage: MSG_CODE_FETCH_CONTENT isRefreshing = true");
                    TaboolaWebViewCacheManager.this.loading = true;
                    TaboolaWebViewCacheManager.this.failed = true;
                    Map<String, String> params = AdConfigManager.getInstance(TaboolaWebViewCacheManager.this.context).getParams(TaboolaWebViewCacheManager.this.type);
                    // With no parameters for this type there is nothing to load, so the state is
                    // reset and config gets an error.
                    if (params != null && params.size() != 0) {
                        TaboolaWebViewCacheManager.this.loadAd(params);
                        return;
                    }
                    TaboolaWebViewCacheManager.this.loading = false;
                    TaboolaWebViewCacheManager.this.ready = true;
                    if (TaboolaWebViewCacheManager.this.config != null) {
                        TaboolaWebViewCacheManager.this.config.onLoadError("tbw", TaboolaWebViewCacheManager.this.notifyErrors);
                        DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "mChannelCallBack: loadAdError ...");
                        return;
                    }
                    return;
                // loading did not finish within the cache timeout
                case 1:
                    // Clears the loading flag so a later load can try again; the view that timed
                    // out is left as it is.
                    TaboolaWebViewCacheManager.this.loading = false;
                    if (TaboolaWebViewCacheManager.this.config != null) {
                        TaboolaWebViewCacheManager.this.config.onLoadTimeout("tbw", TaboolaWebViewCacheManager.this.notifyErrors);
                        DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "mChannelCallBack: loadAdTimeout ...");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    AdLoadCallback<TaboolaAd> loadCallback = new AdLoadCallback<TaboolaAd>() {
        @Override // lornevia.theme.AdLoadCallback
        public void onStart() {
            DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "onStart");
        }

        @Override // lornevia.theme.AdLoadCallback
        public void onSuccess(int loadCode, TaboolaAd adModel) {
            // A null ad is only logged; the loading flag stays set.
            if (adModel == null) {
                DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "onSuccess status: " + loadCode + ", MopubBannerWrapper is null!");
                return;
            }
            DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "onSuccess");
            TaboolaWebViewCacheManager.this.adPool.add(adModel);
            // Clearing loading here lets the next load call start another fetch.
            TaboolaWebViewCacheManager.this.ready = false;
            TaboolaWebViewCacheManager.this.loading = false;
        }

        @Override // lornevia.theme.AdLoadCallback
        public void onFail(int loadCode, String errorMsg) {
            DxLogger.logInfo(TaboolaWebViewCacheManager.TAG, "onFail status:" + loadCode + ", msg: " + errorMsg);
            TaboolaWebViewCacheManager.this.ready = true;
            TaboolaWebViewCacheManager.this.loading = false;
        }
    };

    @Override // lornevia.theme.AdProvider
    public Object getAd() {
        return pollAd();
    }

    /**
     * cacheTime here is an int, widened for the superclass.
     */
    public TaboolaWebViewCacheManager(Context context, int sid, int cacheTime, int cacheSize) {
        super(context, sid, cacheTime);
        this.cacheSize = cacheSize;
        this.adPool = new TaboolaAdPool();
    }

    @Override // lornevia.theme.AdProvider
    public void load() {
        // A cache size of 0 turns loading off completely.
        if (this.cacheSize == 0) {
            DxLogger.logDebug(TAG, "refresh: cacheSize is zero");
        } else if (this.loading || !NetworkUtils2.isNetworkAvailable(this.context)) {
            DxLogger.logDebug(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))" + this.loading + "-" + (!NetworkUtils2.isNetworkAvailable(this.context)));
        } else if (this.cacheSize - getMaxCount() > 0 && !this.loading) {
            this.handler.sendMessage(this.handler.obtainMessage(0));
        }
    }

    /**
     * Stale ads popped along the way are discarded without destroy. The loop ends on the first
     * fresh ad or an empty pool.
     */
    public NativeAdData pollAd() {
        TaboolaAd ad;
        do {
            ad = this.adPool.poll();
            if (ad == null) {
                break;
            }
        } while (!ad.isFresh());
        DxLogger.logDebug(TAG, "上报获取Taboola广告数据结果 SID = " + this.type);
        BehaviorReporter.reportTbwGroup(this.context, ad == null ? "FAIL" : "OK", this.type);
        // load runs after the pop, so the shortfall counts the ad just handed out.
        if (AdSdkConfig.getInstance(this.context).isRefreshEnabled()) {
            load();
        }
        return ad;
    }

    @Override // lornevia.theme.AdProvider
    public int getMaxCount() {
        return this.adPool.countValid();
    }

    @Override // lornevia.theme.AdProvider
    public int getCount() {
        return this.cacheSize;
    }

    @Override // lornevia.theme.AdProvider
    public void setPlacement(int placement) {
        // Unlike TaboolaCacheManager, any value is accepted, including negatives, and cacheTime is
        // not refreshed.
        this.cacheSize = placement;
    }

    @Override // lornevia.theme.AdProvider
    public void release() {
        this.adPool.clear();
    }

    /**
     * Without a network, the failure goes through loadCallback.onFail, which resets loading and
     * marks the manager ready.
     */
    private void loadAd(Map<String, String> params) {
        if (!NetworkUtils2.isNetworkAvailable(this.context)) {
            this.loadCallback.onFail(1000, AdError.NETWORK_ERROR.getErrorMessage());
            DxLogger.logDebug(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        this.webLoader = new TaboolaView(this.context);
        // Each setter's value comes from the parameter map under the matching key.
        this.webLoader.setPublisher(params.get("publisher")).setMode(params.get("mode")).setPageType(params.get("pageType")).setPageUrl(params.get("pageUrl")).setPlacement(params.get("placement"));
        this.webLoader.setStateListener(new StateListener() {
            private TaboolaAd ad;

            {
                // The instance initializer runs when the listener is built, after webLoader was
                // assigned above, so this ad wraps this call's view.
                this.ad = new TaboolaAd(TaboolaWebViewCacheManager.this.context, TaboolaWebViewCacheManager.this.type, TaboolaWebViewCacheManager.this.webLoader);
            }

            @Override // lornevia.theme.StateListener
            public void onOpened() {
                // Cancels the timeout so config does not also get onLoadTimeout.
                TaboolaWebViewCacheManager.this.handler.removeMessages(1);
                this.ad.setEventListener(TaboolaWebViewCacheManager.this.eventListener);
                TaboolaWebViewCacheManager.this.loadCallback.onSuccess(200, this.ad);
                DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "拉取Taboola广告数据成功!, mSID = " + TaboolaWebViewCacheManager.this.type);
                // Reports code 200 with the milliseconds since startTime.
                BehaviorReporter.reportTbwEvent(TaboolaWebViewCacheManager.this.context, TaboolaWebViewCacheManager.this.type, 200, SystemClock.elapsedRealtime() - TaboolaWebViewCacheManager.this.startTime);
                if (TaboolaWebViewCacheManager.this.config != null) {
                    TaboolaWebViewCacheManager.this.config.onLoadSuccess("tbw", TaboolaWebViewCacheManager.this.notifyErrors);
                    DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "mChannelCallBack: loadAdSuccess ...");
                }
            }

            @Override // lornevia.theme.StateListener
            public void onItemClicked(String message) {
                // Cancels the timeout, reports code 2001 with the elapsed time, and routes the
                // message through onFail, which resets the loading state.
                TaboolaWebViewCacheManager.this.handler.removeMessages(1);
                BehaviorReporter.reportTbwEvent(TaboolaWebViewCacheManager.this.context, TaboolaWebViewCacheManager.this.type, 2001, SystemClock.elapsedRealtime() - TaboolaWebViewCacheManager.this.startTime);
                TaboolaWebViewCacheManager.this.loadCallback.onFail(1001, message);
                if (TaboolaWebViewCacheManager.this.config != null) {
                    TaboolaWebViewCacheManager.this.config.onLoadError("tbw", TaboolaWebViewCacheManager.this.notifyErrors);
                    DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override // lornevia.theme.StateListener
            public void onDismissed() {
                DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "##### onWidgetClick: TaboolaWebViewCacheManager onAdClicked()");
                // onDismissed is the event this code turns into a click report on the ad.
                if (this.ad != null) {
                    this.ad.reportClick();
                }
            }

            @Override // lornevia.theme.StateListener
            public void onRefreshed() {
                DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "##### TaboolaWebViewCacheManager onAdOpened()");
            }

            @Override // lornevia.theme.StateListener
            public void onLoaded() {
                DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "##### TaboolaWebViewCacheManager onAdClosed()");
            }

            @Override // lornevia.theme.StateListener
            public void onEmpty() {
                DxLogger.logDebug(TaboolaWebViewCacheManager.TAG, "##### TaboolaWebViewCacheManager onAdLeftApplication()");
            }
        });
        // The timeout is scheduled before load starts, so even a load that fails at once is
        // covered.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1), this.cacheTime);
        this.webLoader.load();
        // Set after load() is called, so the reported durations leave out the time load() itself
        // takes.
        this.startTime = SystemClock.elapsedRealtime();
        this.loadCallback.onStart();
    }
}
