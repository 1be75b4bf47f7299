/*
 * Chooses, each time a splash screen asks, between a cached grid ad and a native splash fill, and
 * reports through SplashAdListener.onError: 0 for nothing to show, 1 for an ad, with getState
 * telling which (1 splash, 2 grid). init must come first, since it stores the context and creates
 * the DuNativeAd. load resets the per-attempt flags and takes the grid or splash path. The splash
 * path ends in fill with fillPending set, and a later refreshAd reports the fill, falls back to
 * grid when nothing filled, and destroys the ad when neither produced one.
 */
package lornevia.theme;

import android.content.Context;

import com.duapps.ad.DuNativeAd;

public class SplashAdController {

    private static volatile SplashAdController instance;

    private DuNativeAd nativeAd;
    private Context context;

    private SplashAdListener listener;

    /**
     * Only stored and handed back.
     */
    private Class targetClass;

    /**
     * Set when the splash path starts; tells refreshAd that grid is still the fallback.
     */
    private boolean gridChecked = false;
    /**
     * Set when refreshAd reports a splash fill; stops the grid fallback and destroyAd.
     */
    private boolean gridFilled = false;
    /**
     * Set when a grid ad is shown, so refreshAd does not destroy.
     */
    private boolean splashChecked = false;
    /**
     * Set only after fill was called; refreshAd reads the fill only then.
     */
    private boolean fillPending = false;

    /**
     * False after load, true after the first refreshAd, so refreshAd's checks run once per load.
     */
    private volatile boolean requesting;

    private int state = 1;// 1=splash,2=grid;

    private SplashAdController() {

    }

    public static SplashAdController getInstance() {
        if (instance == null) {
            synchronized (SplashAdController.class) {
                if (instance == null) {
                    instance = new SplashAdController();
                }
            }
        }
        return instance;
    }

    /**
     * Must precede load, which uses context and nativeAd.
     */
    public void init(Context context) {
        this.context = context;
        nativeAd = new DuNativeAd(this.context, AdsFrequency.spFrequency);
    }

    /**
     * Resets every per-attempt flag, then picks a path. Once the grid interval has elapsed the
     * higher priority value wins and ties go to splash; otherwise splash only.
     */
    public void load(SplashAdListener listener) {
        this.listener = listener;
        gridChecked = false;
        gridFilled = false;
        splashChecked = false;
        requesting = false;
        fillPending = false;
        if (isGridIntervalElapsed()) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "ad: priority: " + OuterAdsConfig.getInstance(context).getAdPriority() + ", grid: priority: " + OuterAdsConfig.getInstance(context).getGridPriority());
            }
            if (OuterAdsConfig.getInstance(context).getGridPriority() <= OuterAdsConfig.getInstance(context).getAdPriority()) {
                AdStatsReporter.reportEvent(context, "sgsf2");
                loadSplashAd();
            } else {
                loadGridAd();
            }
        } else {
            AdStatsReporter.reportEvent(context, "sgsf4");
            loadSplashAd();
        }
    }

    private void loadGridAd() {
        // Interval is checked again because this can also be reached from refreshAd's fallback.
        if (!isGridIntervalElapsed()) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "grid: in interval time");
            }
            notifyListener(0);
            return;
        }

        if (GridAdScheduler.getGridIdF() <= 0) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "grid: sid is not init");
            }
            AdStatsReporter.reportEvent(context, "sgsf4");
            notifyListener(0);
            return;
        }

        if (!AdsLimitPrefs.isSpSwitchOn(context)) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "grid: switch is off");
            }
            AdStatsReporter.reportEvent(context, "sgsf4");
            notifyListener(0);
            return;
        }

        if (!OuterAdsConfig.getInstance(context).isGridSwitchOn(AdsLimitPrefs.isOrganicUser(context))) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "grid: isOrganic = " + AdsLimitPrefs.isOrganicUser(context) + " , ad switch is off");
            }
            AdStatsReporter.reportEvent(context, "sgsf4");
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "grid: no network");
            }
            AdStatsReporter.reportEvent(context, "sgsf3");
            notifyListener(0);
            return;
        }

        int proTime = OuterAdsConfig.getInstance(context).getGridProtectTime(AdsLimitPrefs.isOrganicUser(context));
        // E.g. proTime 12 needs 43,200,000 ms of tracked usage.
        if (proTime * 3600000L > AppUsageTracker.getInstance().getUsageTime()) {
            OuterAdsLog.logDebug("SplashScreenAdController", "grid: in protect time, protime = " + proTime);
            AdStatsReporter.reportEvent(context, "sgsf4");
            notifyListener(0);
            return;
        }

        /// 次数控制
        int showLimit = OuterAdsConfig.getInstance(context).getGridShowLimit();
        if (OuterAdsLog.debug) {
            OuterAdsLog.logDebug("SplashScreenAdController", "showLimit " + showLimit);
        }
        // More than 24 h since the grid window began clears the count; e.g. limit 2 and count 2
        // then refuse.
        if (System.currentTimeMillis() - AdsLimitPrefs.getSpGridBegin(context) > 24 * 60 * 60 * 1000) {
            AdsLimitPrefs.setSpGridShowCount(context, 0);
        }
        int showCount = AdsLimitPrefs.getSpGridShowCount(context);
        if (OuterAdsLog.debug) {
            OuterAdsLog.logDebug("SplashScreenAdController", "showCount " + showCount);
        }
        if (showLimit <= showCount) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "grid: in show limit, showLimit = " + showLimit + " ,showCount = " + showCount);
            }
            notifyListener(0);
            AdStatsReporter.reportEvent(context, "sgsf4");
            return;
        }

        if (!AdCache.isCached(context, GridAdScheduler.getGridIdF())) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "grid: no cache");
            }
            AdStatsReporter.reportEvent(context, "sgsf1");
            return;
        }
        // splashChecked set here keeps refreshAd from destroying the ad; updating the show time
        // restarts the grid interval.
        state = 2;// grid
        splashChecked = true;
        notifyListener(1);
        AdsLimitPrefs.updateSpGridShowTime(context);
    }

    private void loadSplashAd() {
        // Set first, so even when a gate below fails, a later refreshAd still tries the grid.
        gridChecked = true;
        if (AdsFrequency.spFrequency <= 0) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "ad: sid is not init");
            }
            notifyListener(0);
            return;
        }

        if (!AdsLimitPrefs.isSpSwitchOn(context) || !OuterAdsConfig.isAdSwitchOn(context)) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "ad: switch is off");
            }
            AdStatsReporter.report(context, "ssac", "sasf6");
            notifyListener(0);
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            AdStatsReporter.report(context, "ssac", "sasf4");
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "ad: no network");
            }
            notifyListener(0);
            return;
        }

        int proTime = OuterAdsConfig.getAdProtectTime(context);
        if (proTime * 3600000L > AppUsageTracker.getInstance().getUsageTime()) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "ad: in protect time, protime = " + proTime);
            }
            AdStatsReporter.report(context, "ssac", "sasf1");
            notifyListener(0);
            return;
        }

        int showLimit = OuterAdsConfig.getAdShowLimit(context);
        if (OuterAdsLog.debug) {
            OuterAdsLog.logDebug("SplashScreenAdController", "showLimit " + showLimit);
        }
        if (System.currentTimeMillis() - AdsLimitPrefs.getSpBegin(context) > 24 * 60 * 60 * 1000) {
            AdsLimitPrefs.setSpShowCount(context, 0);
        }
        int showCount = AdsLimitPrefs.getSpShowCount(context);
        if (OuterAdsLog.debug) {
            OuterAdsLog.logDebug("SplashScreenAdController", "showCount " + showCount);
        }
        if (showLimit <= showCount) {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "ad: in show limit, showLimit = " + showLimit + " ,showCount = " + showCount);
            }
            AdStatsReporter.report(context, "ssac", "sasf2");
            notifyListener(0);
            return;
        }

        // The fill result is read later by refreshAd via hasValidAd.
        nativeAd.fill();
        fillPending = true;
    }

    public NativeAdData getCacheAd() {
        return nativeAd != null ? nativeAd.getCacheAd() : null;
    }

    private boolean hasValidAd() {
        // Needs both a loaded ad (getTotal above zero) and a network at this moment.
        if (nativeAd != null && nativeAd.getTotal() > 0 && NetworkUtils2.isNetworkAvailable(context)) {
            return true;
        } else {
            if (OuterAdsLog.debug) {
                OuterAdsLog.logDebug("SplashScreenAdController", "not fill, Caused by no validate ad");
            }
        }
        return false;
    }

    /**
     * E.g. fill got an ad: state 1, listener gets 1, gridFilled true, so no grid and no destroy.
     * Fill empty: grid is tried; if it fails too, destroyAd clears the listener.
     */
    public void refreshAd() {
        if (!requesting) {
            if (fillPending) {
                if (hasValidAd()) {
                    state = 1;// splash
                    notifyListener(1);
                    gridFilled = true;
                } else {
                    AdStatsReporter.report(context, "ssac", "sasf3");
                }
            }

            if (gridChecked && !gridFilled) {
                loadGridAd();
            }

            if (!splashChecked && !gridFilled) {
                destroyAd();
            }
        }
        // Applied on every call, so repeat calls before the next load do nothing.
        fillPending = false;
        requesting = true;
    }

    public void setTargetClass(Class target) {
        targetClass = target;

    }

    public Class getTargetClass() {
        return targetClass;
    }


    /**
     * Both outcomes go through onError, 1 meaning an ad is ready; this class never calls onFinish.
     */
    private void notifyListener(int errorCode) {
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    public SplashAdListener getListener() {
        return listener;
    }

    private boolean isGridIntervalElapsed() {
        // E.g. 12 h interval, last grid show 5 h ago: 43,200,000 − 18,000,000 = 25,200,000 > 0, so
        // not elapsed.
        long postTime = OuterAdsConfig.getInstance(context).getGridIntervalHours() * 3600000L - (System.currentTimeMillis() - AdsLimitPrefs.getSpGridShowTime(context));
        if (OuterAdsLog.debug) {
            OuterAdsLog.logDebug("SplashScreenAdController", "grid: postTime: " + postTime);
        }
        return postTime <= 0;
    }

    public void destroyAd() {
        // Cleared first, so no further result reaches the old listener.
        listener = null;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    public int getState() {
        return state;
    }
}
