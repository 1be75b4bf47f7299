/*
 * Drives a single native ad placement for the apply-theme flow, shared through
 * AdControllerRegistry by getInstance. The constructor binds internalListener and pre-fills when
 * canLoad allows. show first tries a cached ad; otherwise it starts one load and lets the
 * presenter carry on. internalListener sets the loading and adReady flags that show and
 * showCachedAd read, so a later showCachedAd can display the ad that finished loading. Each shown
 * ad raises the interstitial show count that canLoad checks against its limit.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.cyrilor.funnykeyboard.theme.ThemeApplication;
import com.cyrilor.funnykeyboard.theme.ad.InterAdActivity;

public class DuNativeAdController extends AdController {

    private static final String TAG = DuNativeAdController.class.getName();
    Context context;
    private int placementId;
    private DuNativeAd nativeAd;
    private AdCallback3 callback;
    private Handler handler = new Handler(Looper.getMainLooper());
    DuAdListener listener;

    public DuNativeAdController(Context context, int placementId, int ctype) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        // The listener is attached right after construction and before any fill or load, so no
        // callback from this ad is missed.
        nativeAd = new DuNativeAd(context, placementId, ctype);
        nativeAd.setMobulaAdListener(internalListener);
        if (canLoad()) {
            fill();
        }
    }

    public static DuNativeAdController getInstance() {
        int placementId = AdConfig.applyThemeSid;
        // Registration runs on every call, so whatever instance is found or made is stored under
        // the placement id; the cast assumes only this class is registered under that id.
        AdController adController = AdControllerRegistry.lookup(placementId);
        if (adController == null) {
            adController = new DuNativeAdController(ThemeApplication.getInstance(), placementId, 1);
        }
        AdControllerRegistry.register(placementId, adController);
        return (DuNativeAdController) adController;
    }

    @Override
    public void fill() {
        nativeAd.fill();
    }

    @Override
    public void load() {
        nativeAd.load();
    }

    @Override
    public void destroy() {
        Logger.debugTagged(TAG, "destroy");
        if (callback != null) {
            callback = null;
        }
        nativeAd.destroy();
        handler.removeCallbacks(null);
    }

    /**
     * Both flags are written by internalListener and read by show and showCachedAd: loading blocks
     * a second concurrent load, and adReady marks an ad that has loaded but not yet been shown.
     */
    boolean adReady = false;
    boolean loading = false;

    public void show(final ApplyPresenter presenter) {
        if (showCachedAd()) {
            presenter.markPreviewPending();
        } else {
            // A load is started only when none is in flight, and the presenter reopens its preview
            // at once rather than waiting for the ad.
            if (!loading) {
                loading = true;
                adReady = false;
                load();
            }
            presenter.reopenPreview();
        }
    }

    public boolean showCachedAd() {
        boolean success = false;
        NativeAdData cacheAd;
        if ((cacheAd = nativeAd.getCacheAd()) != null) {
            // The counter raised here is the one isDailyLimitNotReached compares with the
            // configured limit.
            ThemePrefs.setInterstitialAdShowCount(ThemePrefs.getInterstitialAdShowCount() + 1);
            reportShow(cacheAd.getAdType());
            // ad type 1 is shown full screen in InterAdActivity
            if (cacheAd.getAdType() == 1) {
                InterAdActivity.adData = cacheAd;
                Intent intent = new Intent(context, InterAdActivity.class);
                // The context is the application context, and starting an activity from a
                // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                cacheAd.registerView(null);
            }
            success = true;
        } else {
            if (adReady) {
                // The flag is consumed before showing, so one loaded ad is displayed at most once
                // through this path.
                adReady = false;
                final NativeAdData adData = nativeAd.getDuAdData();
                if (adData != null) {
                    ThemePrefs.setInterstitialAdShowCount(ThemePrefs.getInterstitialAdShowCount() + 1);
                    reportShow();
                    if (adData.getAdType() == 1) {
                        InterAdActivity.adData = adData;
                        Intent intent = new Intent(context, InterAdActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        adData.registerView(null);
                    }
                    success = true;
                }
            }
        }
        return success;
    }

    public void reportShow() {
        reportShow(nativeAd.getAdChannelType());
    }

    public void reportShow(int channelType) {
        StatsReporter.reportChannel("iaac", "show", channelName(channelType));
    }

    public void reportClick() {
        reportClick(nativeAd.getAdChannelType());
    }

    public void reportClick(int channelType) {
        StatsReporter.reportChannel("iaac", "click", channelName(channelType));
    }

    // Maps the ad channel type to its stats label
    private String channelName(int channelType) {
        // Only three types have labels; for example 17 gives "fbis", and any unlisted value, such
        // as 3, gives "error".
        if (channelType == 14) {
            return "amis";
        } else if (channelType == 17) {
            return "fbis";
        } else if (channelType == 1) {
            return "download";
        } else {
            return "error";
        }
    }

    public boolean canLoad() {
        // With the ad switch off the method returns false without reporting anything. Otherwise
        // the checks run in order and only the first failure is reported, so with no network and
        // interstitials disabled only "iasf4" is sent.
        if (!isAdSwitchOn()) return false;
        boolean pass = true;
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(getContext());
        boolean enabled = DataPipeConfig2.isInterstitialEnabled(ThemePrefs.isOrganicUser(getContext()));

        if (!networkAvailable) {
            StatsReporter.reportInfo(getContext(), "iac", "iasf4");
            pass = false;
        } else if (!enabled) {
            StatsReporter.reportInfo(getContext(), "iac", "iasf1");
            pass = false;
        } else if (!isIntervalPassed()) {
            StatsReporter.reportInfo(getContext(), "iac", "iasf2");
            pass = false;
        } else if (!isDailyLimitNotReached()) {
            StatsReporter.reportInfo(getContext(), "iac", "iasf3");
            pass = false;
        }
        return pass;
    }

    private Context getContext() {
        return context;
    }

    private boolean isIntervalPassed() {
        long interval = DataPipeConfig2.getAtiProTime();
        // The interval is counted from install time, not from the last show; with an interval of
        // 3600000 and an install 30 minutes ago this returns false.
        return System.currentTimeMillis() - ThemePrefs.getInstallTime() > interval;
    }

    private boolean isDailyLimitNotReached() {
        // Example: with a limit of 3, counts 0 to 2 pass and a count of 3 blocks further loads.
        return ThemePrefs.getInterstitialAdShowCount() < DataPipeConfig2.getAtiShowLimit();
    }

    DuAdListener internalListener = new DuAdListener() {
        @Override
        public void onError(DuNativeAd ad, AdError error) {
            // Clearing both flags lets the next show call start a fresh load.
            loading = false;
            adReady = false;
            Logger.debug("ad error");
            StatsReporter.reportInfo(context, "iac", "iasf5");
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            loading = false;
            // adReady lets the next showCachedAd fall back to getDuAdData when no cached ad
            // exists.
            adReady = true;

            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            Logger.debug("ad loaded");
        }

        @Override
        public void onAdDismissed(DuNativeAd ad) {
            super.onAdDismissed(ad);
            if (listener != null) listener.onAdDismissed(ad);
        }

        @Override
        public void onClick(DuNativeAd ad) {
            Logger.debug("ad onclick");
            reportClick();
        }

        @Override
        public void onAdDisplayed(DuNativeAd duNativeAd) {
            super.onAdDisplayed(duNativeAd);
        }
    };
}
