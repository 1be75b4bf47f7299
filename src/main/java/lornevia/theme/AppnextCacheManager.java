/*
 * Keeps up to a configured number of AppnextNativeAd objects ready and hands them out one by one.
 * load() checks the network, the loading flag and the placement id, then posts a refresh to a
 * handler on the main looper. handleMessage counts fresh ads and starts a chain of requestAd
 * calls, where each result callback posts the next one with one fewer remaining. Ads that report
 * an update are appended to pendingAds, and pollAd and getMaxCount destroy the stale entries they
 * drop.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AppnextCacheManager extends AdProvider implements
        Handler.Callback {
    static final String TAG = AppnextCacheManager.class.getSimpleName();
    static final int MSG_START_REFRESH = 17;
    static final int MSG_REQUEST_AD = 18;
    private static final int MSG_CHANNEL_TIMEOUT = 19;
    /**
     * A plain LinkedList, so every access below locks on the list itself.
     */
    List<AppnextNativeAd> pendingAds = new LinkedList<>();
    /**
     * Main-looper handler with this class as its callback; refresh, request and timeout messages
     * all run on it.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this);

    private int capacity;

    @Override
    public Object getAd() {
        return pollAd();
    }
    public AppnextCacheManager(Context context, int type, long cacheTime, int count) {
        super(context, type, cacheTime);
        this.capacity = count;
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_REFRESH:
                // Collapses queued refresh requests, so repeated load() calls start one chain.
                handler.removeMessages(MSG_START_REFRESH);
                if (this.loading) {
                    DxLogger.logDebug(TAG, "Refresh request failed: already refreshing");
                    return true;
                }

                this.loading = true;
                this.failed = true;

                // getMaxCount also removes and destroys stale ads, so need counts only fresh ones.
                // For example, capacity 2 with one fresh ad sends MSG_REQUEST_AD with arg1 1.
                int count = getMaxCount();
                if (count < this.capacity) {
                    int need = this.capacity - count;
                    if (DxLogger.isDebugEnabled()) {
                        DxLogger.logDebug(TAG, "Refresh request send: green = " + count + " ,need = " + need);
                    }
                    handler.obtainMessage(MSG_REQUEST_AD, need, 0).sendToTarget();
                } else {
                    DxLogger.logDebug(TAG, "Refresh request OK: green is full");
                    this.loading = false;
                }

                break;
            case MSG_REQUEST_AD:
                // arg1 is the remaining count; reaching 0 here is what clears loading at the end
                // of a chain.
                int nAttempts = msg.arg1;
                if (nAttempts > 0) {
                    requestAd(msg);
                } else {
                    this.loading = false;
                    DxLogger.logDebug(TAG, "Refresh result: DONE for geeen count");
                }
                break;
            case MSG_CHANNEL_TIMEOUT:
                DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                if (config != null) {
                    config.onLoadTimeout("appnextsdk", notifyErrors);
                    DxLogger.logDebug(TAG, "mChannelCallBack: loadAdTimeout ...");
                }
                break;
        }
        return false;
    }

    /**
     * Makes one load attempt, and its result callback posts MSG_REQUEST_AD with arg1 minus one.
     * With arg1 2 that is two loads followed by a message with 0 that ends the chain, so a refresh
     * makes need attempts as long as results keep arriving.
     */
    private void requestAd(Message msg) {
        int maxRequests = msg.arg1;
        String cidOrCks = AdConfigManager.getInstance(context).getAppnextPlacementId(type);
        // ready stays false while an attempt is outstanding; a failure or a missing id sets it
        // back to true.
        ready = false;
        if (!TextUtils.isEmpty(cidOrCks)) {
            AppnextNativeAd ad = new AppnextNativeAd(context, cidOrCks, type);
            long startTime = SystemClock.elapsedRealtime();
            ad.setLoadCallback(new DuRtbCallback() {
                @Override
                public void onSuccess(NativeAdData nativeAdData) {
                    if (eventListener != null)
                        eventListener.onAdClicked();
                }

                @Override
                public void onFail(int code, String msg) {
                    DxLogger.logDebug(TAG, "onError: code=" + code + "; msg=" + msg);
                    handler.removeMessages(MSG_CHANNEL_TIMEOUT);
                    ready = true;
                    DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                    if (config != null) {
                        config.onLoadError("appnextsdk", notifyErrors);
                        DxLogger.logDebug(TAG, "mChannelCallBack: loadAdError ...");
                    }
                    finishRefresh(code);
                }

                @Override
                public void onUpdate(NativeAdData data, boolean anyway) {
                    synchronized (pendingAds) {
                        pendingAds.add(ad);
                    }
                    // Cancels the timeout.
                    handler.removeMessages(MSG_CHANNEL_TIMEOUT);
                    DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
                    if (config != null) {
                        config.onLoadSuccess("appnextsdk", notifyErrors);
                        DxLogger.logDebug(TAG, "mChannelCallBack: loadAdSuccess ...");
                    }
                    finishRefresh(200);
                }

                // Shared by both results: it reports the code and the time since this attempt
                // started, then continues or ends the chain.
                private void finishRefresh(int code) {
                    BehaviorReporter.reportAnteEvent(context, code, SystemClock.elapsedRealtime() - startTime, type);
                    DxLogger.logDebug(TAG, "Refresh result: code = " + code);
                    if (maxRequests > 0) {
                        handler.obtainMessage(MSG_REQUEST_AD, maxRequests - 1, 0).sendToTarget();
                    } else {
                        loading = false;
                        DxLogger.logDebug(TAG, "Refresh result: DONE for geeen count");
                    }
                }
            });
            Message timeoutMessage = handler.obtainMessage();
            timeoutMessage.what = MSG_CHANNEL_TIMEOUT;
            // cacheTime is the timeout delay; success and failure both remove the message.
            handler.sendMessageDelayed(timeoutMessage, cacheTime);
            ad.loadAd();
        } else {
            // Without a placement id the chain stops at once, with loading cleared and an error
            // reported.
            DxLogger.logDebug(TAG, "placementId is null");
            DxLogger.logDebug(TAG, "mChannelCallBack: " + config);
            if (config != null) {
                config.onLoadError("appnextsdk", notifyErrors);
            }
            ready = true;
            loading = false;
        }
    }

    @Override
    public void load() {
        // This also refuses to queue while loading. An empty placement id marks the provider ready
        // and reports an error but leaves loading unchanged.
        if (!NetworkUtils2.isNetworkAvailable(this.context)) {
            DxLogger.logDebug(TAG, "no net");
        } else if (this.loading) {
            DxLogger.logDebug(TAG, "Already Refreshing...");
        } else {
            String cidOrCks = AdConfigManager.getInstance(this.context).getAppnextPlacementId(type);
            if (TextUtils.isEmpty(cidOrCks)) {
                DxLogger.logDebug(TAG, "no param or default ids");
                this.ready = true;
                if (this.config != null) {
                    this.config.onLoadError("appnextsdk", this.notifyErrors);
                }

            } else {
                this.handler.obtainMessage(MSG_START_REFRESH).sendToTarget();
            }
        }
    }

    /**
     * Removes ads from the head until a fresh one is found, destroying each stale one, and returns
     * null if none is left. The report is sent before any auto-refresh load().
     */
    public NativeAdData pollAd() {
        AppnextNativeAd ad = null;
        synchronized (pendingAds) {
            while (this.pendingAds.size() > 0) {
                ad = pendingAds.remove(0);
                if (ad != null && ad.isFresh()) {
                    break;
                }

                if (ad != null) {
                    ad.destroy();
                    ad = null;
                }
            }
        }

        BehaviorReporter.reportAntGroup(context, ad == null ? "FAIL" : "OK", this.type);
        if (AdSdkConfig.getInstance(context).isAutoRefresh()) {
            load();
        }
        return ad;
    }

    @Override
    public int getMaxCount() {
        int count = 0;
        synchronized (pendingAds) {
            Iterator<AppnextNativeAd> itr = pendingAds.iterator();
            while(itr.hasNext()) {
                AppnextNativeAd ad = itr.next();
                if (ad == null) {
                    itr.remove();
                } else if (!ad.isFresh()) {
                    itr.remove();
                    ad.destroy();

                } else {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return capacity;
    }

    /**
     * Sets capacity without a range check and, unlike the Adx provider, does not reload cacheTime.
     */
    @Override
    public void setPlacement(int placement) {
        this.capacity = placement;
    }

    /**
     * Destroys the pending ads and drops the references.
     */
    @Override
    public void release() {
        synchronized (pendingAds) {
            for (AppnextNativeAd ad : pendingAds) {
                if (ad != null) {
                    ad.destroy();
                }
            }
            pendingAds.clear();

        }
    }
}
