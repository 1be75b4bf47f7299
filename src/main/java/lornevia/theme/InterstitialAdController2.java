/*
 * Manages the native ad for the theme-item placement, shared through AdControllerRegistry by
 * getInstance. setCallback stores a presenter and starts a load; when the ad arrives,
 * internalListener hands it to the presenter, which can build its card with createView. Failed
 * loads are retried through reload up to retryCount times, and a click also reloads so a fresh ad
 * replaces the clicked one. The loading flag, set by load and cleared by the listener, keeps
 * reload from starting a second request.
 */
package lornevia.theme;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.cyrilor.funnykeyboard.theme.ThemeApplication;

public class InterstitialAdController2 extends AdController {

    static final String TAG = InterstitialAdController2.class.getName();
    Context context;
    private DuNativeAd nativeAd;
    private AdCardView adView;
    private AdCallback3 callback;
    DuAdListener listener;
    ApplyPresenter adCallback;

    boolean loading = false;
    int placementId;

    public InterstitialAdController2(Context context, final int placementId, int ctype) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        nativeAd = new DuNativeAd(context, placementId, ctype);
        nativeAd.setMobulaAdListener(internalListener);
        if (canLoad()) {
            fill();
        }
    }

    public static InterstitialAdController2 getInstance() {
        int placementId = AdConfig.themeItemSid;
        AdController adController = AdControllerRegistry.lookup(placementId);
        if (adController == null) {
            adController = new InterstitialAdController2(ThemeApplication.getInstance(), placementId, 1);
        }
        AdControllerRegistry.register(placementId, adController);
        return (InterstitialAdController2) adController;
    }

    public void setCallback(final ApplyPresenter presenter) {
        this.adCallback = presenter;
        // The presenter is stored before load so that onAdLoaded can pass it the ad.
        load();
    }

    private DuAdListener internalListener = new DuAdListener() {
        @Override
        public void onError(DuNativeAd ad, AdError error) {
            Logger.debugTagged(TAG, placementId + " ad error");
            if (listener != null) listener.onError(ad, error);
            StatsReporter.reportInfo(context, "tlac", "tlsf4");
            // loading is cleared before the retry so the guard in reload lets it through.
            loading = false;

            // Starting at 3, errors take retryCount to 2, 1 and 0, giving three retries after the
            // first failure; the next error then stops.
            if (retryCount > 0) {
                retryCount--;
                Logger.debugTagged("fun_keyboard", "load error, retry again");
                reload();
            }
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            // A success restores the full retry budget for later failures.
            retryCount = 3;
            loading = false;
            if (adCallback != null) adCallback.setNativeAd(ad);
            if (listener != null) listener.onAdLoaded(ad);
            Logger.debugTagged(TAG, "ad loaded");
        }

        @Override
        public void onClick(DuNativeAd ad) {
            reportClick(ad.getAdChannelType());
            Logger.debugTagged(TAG, "ad onclick");
            if (listener != null) listener.onClick(ad);
            // A click resets the retries and fetches a new ad in place of the clicked one.
            retryCount = 3;
            reload();
        }

        @Override
        public void onAdDisplayed(DuNativeAd duNativeAd) {
            super.onAdDisplayed(duNativeAd);
        }
    };

    int retryCount = 3;

    public void reload() {
        if (!loading) {
            // A new DuNativeAd is made for each reload, and the listener is bound to it before
            // load so its callbacks reach internalListener.
            nativeAd = new DuNativeAd(context, placementId, 1);
            nativeAd.setMobulaAdListener(internalListener);
            load();
        }
    }

    public AdCardView createView(AdPageType pageType, DuNativeAd ad) {
        // The view is built from the ad passed in, not from this controller's current nativeAd.
        return AdCardViewFactory.createAdView(context, pageType, ad.getDuAdData(), false);
    }

    @Override
    public void fill() {
        nativeAd.fill();
    }

    @Override
    public void load() {
        // Set before the request so reload skips while this one is in flight.
        loading = true;
        nativeAd.load();
    }

    @Override
    public void destroy() {
        Logger.debugTagged(TAG, "destroy");
        if (adView != null) {
            adView.reset();
            adView = null;
        }
        if (callback != null) {
            callback = null;
        }
        nativeAd.destroy();
    }

    public void reportShow() {
        reportShow(nativeAd.getAdChannelType());
    }

    public void reportShow(int channelType) {
        StatsReporter.reportChannel("tlaac", "show", channelName(channelType));
    }

    public void reportClick(int channelType) {
        StatsReporter.reportChannel("tlaac", "click", channelName(channelType));
    }

    // Maps the ad channel type to its stats label
    private String channelName(int channelType) {
        // Example: 5 gives "mopub", and unlisted values give "error".
        if (channelType == 4) {
            return "admob";
        } else if (channelType == 5) {
            return "mopub";
        } else if (channelType == 1) {
            return "download";
        } else {
            return "error";
        }
    }

    public boolean canLoad() {
        // The checks run in order and only the first failing one is reported; there is no
        // show-count limit here.
        if (!isAdSwitchOn()) return false;
        boolean pass = true;
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(getContext());
        boolean enabled = DataPipeConfig2.isRtiEnabled(ThemePrefs.isOrganicUser(getContext()));
        if (!networkAvailable) {
            StatsReporter.reportInfo(getContext(), "tlac", "tlsf3");
            pass = false;
        } else if (!enabled) {
            StatsReporter.reportInfo(getContext(), "tlac", "tlsf1");
            pass = false;
        } else if (!isIntervalPassed()) {
            StatsReporter.reportInfo(getContext(), "tlac", "tlsf2");
            pass = false;
        }
        return pass;
    }

    private boolean isIntervalPassed() {
        long interval = DataPipeConfig2.getRtiProTime();
        // Time is measured from install, so once the interval has elapsed this stays true.
        long startTime = ThemePrefs.getInstallTime();
        return System.currentTimeMillis() - startTime > interval;
    }

    private Context getContext() {
        return context;
    }
}
