/*
 * Keeps a queue of loaded Ogury (Presage) interstitials for one ad type. The constructor starts
 * the Presage SDK and asks the foreground activity's UI thread to create the shared
 * PresageInterstitial. load requests an ad only once that creation has set interstitialReady;
 * until then it retries creation and reports a load error. Each successful load appends a wrapper
 * to readyAds, pollAd takes the oldest, and getMaxCount prunes entries that are null or no longer
 * ready. Load timeouts run on a background HandlerThread, and the load's result callbacks cancel
 * them.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import com.duapps.ad.AdError;

import io.presage.Presage;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.Iterator;
import java.util.LinkedList;

/** provider for ogury interstitial ad */
public class OguryInterstitialCache extends AdProvider {
    static final String logTag = OguryInterstitialCache.class.getSimpleName();

    /**
     * First in, first out: load callbacks append at the tail and pollAd takes from the head.
     */
    LinkedList<OguryInterstitialAd> readyAds = new LinkedList<OguryInterstitialAd>();

    PresageInterstitial interstitial;
    long requestStartTime;
    Handler timeoutHandler;
    /**
     * Written by the UI-thread runnable in initInterstitial and read by load; volatile makes that
     * write visible to the reading thread.
     */
    volatile boolean interstitialReady;

    public OguryInterstitialCache(Context context, int type, long cacheTime) {
        super(context, type, cacheTime);

        Presage.getInstance().start(AdConfigManager.getInstance(context).getOguryKey(), context);
        initInterstitial();
    }


    @Override
    public Object getAd() {
        return pollAd();
    }

    /**
     * Reports a fixed capacity of one.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void load() {
        if (loading) {
            DxLogger.logDebug(logTag, "isRefreshing...");
        } else if (!interstitialReady) {
            initInterstitial();
            DxLogger.logDebug(logTag, "initInterstitial error");
            if (config != null) config.onLoadError("ogury", notifyErrors);
        } else {
            requestAd();
        }
    }

    /**
     * Returns the oldest queued interstitial, or null when none is queued; every call reports OK
     * or FAIL.
     */
    public NativeAdData pollAd() {
        OguryInterstitialAd ad = null;
        if (readyAds.size() > 0) {
            ad = readyAds.poll();
        }
        BehaviorReporter.reportOgGroup(context, ad == null ? "FAIL" : "OK", type);
        return ad;
    }

    /**
     * Counts the wrappers that report ready, and removes nulls and removes and destroys the rest
     * as it goes.
     */
    @Override
    public int getMaxCount() {
        int count = 0;
        synchronized (readyAds) {
            for (Iterator<OguryInterstitialAd> iterator = readyAds.iterator(); iterator.hasNext(); ) {
                OguryInterstitialAd ad = iterator.next();
                if (ad == null) {
                    iterator.remove();
                } else if (ad.isReady()) {
                    ++count;
                } else {
                    iterator.remove();
                    ad.destroy();
                }
            }
        }
        return count;
    }

    @Override
    public void release() {
    }

    @Override
    public void setPlacement(int placement) {

    }

    /**
     * Returns early without a network, leaving loading unchanged. Otherwise it sets loading,
     * installs a new callback on the shared interstitial, starts the load and schedules a timeout
     * after cacheTime ms.
     */
    private void requestAd() {

            DxLogger.logDebug(logTag,
                    "doRefresh");
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                DxLogger.logDebug(logTag,
                        "doRefresh: if (!Utils.checkNetWork(mContext))");
                return;
            }
            loading = true;
            ready = false;
            interstitial.setInterstitialCallback(new PresageInterstitialCallback() {
                @Override
                public void onAdAvailable() {
                    DxLogger.logDebug(logTag, "onAdAvailable");
                }

                @Override
                public void onAdNotAvailable() {
                    // Passing null to removeCallbacksAndMessages clears every pending timeout on
                    // the handler, so a late timeout does not follow this result.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    DxLogger.logDebug(logTag, "onAdNotAvailable");
                    loading = false;
                    ready = true;
                    BehaviorReporter.reportOgEvent(context, type, -1, SystemClock.elapsedRealtime() - requestStartTime);
                    if (config != null) config.onLoadError("ogury", notifyErrors);
                }

                @Override
                public void onAdLoaded() {
                    DxLogger.logDebug(logTag, "onAdLoaded");
                    timeoutHandler.removeCallbacksAndMessages(null);
                    loading = false;
                    BehaviorReporter.reportOgEvent(context, type, 200, SystemClock.elapsedRealtime() - requestStartTime);
                    if (config != null) {
                        config.onLoadSuccess("ogury", notifyErrors);
                        DxLogger.logDebug(logTag, "mChannelCallBack: loadAdSuccess ...");
                    }
                    // Every OguryInterstitialAd wraps the same shared interstitial object.
                    OguryInterstitialAd interstitialAd = new OguryInterstitialAd(type, interstitial);
                    readyAds.add(interstitialAd);
                }

                @Override
                public void onAdNotLoaded() {
                    DxLogger.logDebug(logTag, "onAdNotLoaded");
                    timeoutHandler.removeCallbacksAndMessages(null);
                    loading = false;
                }

                @Override
                public void onAdDisplayed() {
                    DxLogger.logDebug(logTag, "onAdDisplayed");
                    eventListener.onAdDisplayed();
                    AdEventReporter.g(context, type);
                }

                @Override
                public void onAdClosed() {
                    DxLogger.logDebug(logTag, "onAdClosed");
                    eventListener.onAdDismissed();
                    AdEventReporter.h(context, type);
                }

                @Override
                public void onAdError(int code) {
                    DxLogger.logDebug(logTag, "onAdError code : " + code + ", msg : " + errorMessage(code));
                    timeoutHandler.removeCallbacksAndMessages(null);
                    loading = false;
                    ready = true;
                    BehaviorReporter.reportOgEvent(context, type, code, SystemClock.elapsedRealtime() - requestStartTime);
                    if (config != null) config.onLoadError("ogury", notifyErrors);
                    eventListener.onAdFailed(AdError.NO_FILL);
                }

                // Maps Presage error codes 0 to 5 to log text; any other code gives an empty
                // string.
                private String errorMessage(int code) {
                    String msg = "";
                    switch (code) {
                        case 0:
                            msg = "load failed";
                            break;
                        case 1:
                            msg = "phone not connected to internet";
                            break;
                        case 2:
                            msg = "ad disabled";
                            break;
                        case 3:
                            msg = "various error (configuration file not synced)";
                            break;
                        case 4:
                            msg = "ad expires in 4 hours if it was not shown";
                            break;
                        case 5:
                            msg = "start method not called";
                            break;
                    }
                    return msg;
                }
            });
            // Elapsed times in the callbacks are measured from here, just before the load starts.
            requestStartTime = SystemClock.elapsedRealtime();
            interstitial.load();
            // The first request starts one background HandlerThread for timeouts, and its handler
            // is reused by later requests.
            if (timeoutHandler == null) {
                HandlerThread handlerThread = new HandlerThread("ogury", Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                timeoutHandler = new Handler(handlerThread.getLooper());
            }
            // The timeout only notifies config; it neither clears loading nor stops the load.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (config != null) config.onLoadTimeout("ogury", notifyErrors);
                }
            }, cacheTime);
    }

    private void initInterstitial() {
        try {
            // Creation is skipped when an interstitial already exists or no activity is in the
            // foreground; otherwise it runs on that activity's UI thread, so interstitial and
            // interstitialReady are set some time after this method returns.
            if (interstitial == null) {
                DxLogger.logDebug(logTag, "initInterstitial " + Thread.currentThread());
                final Activity activity = ActivityTracker.getInstance().getForegroundActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interstitial = new PresageInterstitial(activity);
                            interstitialReady = true;
                        }
                    });
                }
            }
        } catch (Exception e) {
            DxLogger.logDebug(logTag, "initInterstitial error");
        }
    }
}
