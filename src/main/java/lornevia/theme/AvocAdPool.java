package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.avocarrot.androidsdk.BaseModel;

import java.util.List;

/**
 * The cache of the "avoc" network: Avocarrot native ads of the sid's placement, loaded into the
 * Avocarrot controller's pool (FunnelAdController, a preload) and handed out one at a time.
 * Impressions and clicks (the redirects) of the ad last registered reach its listener.
 */
public class AvocAdPool extends AdProvider<NativeAdData> {
    private int cacheSize;
    private final FunnelAdController<AdEventListener> controller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long loadStart;
    /** The ad whose view was registered last. */
    AvocarrotNativeAd shown;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            loading = false;
            if (config != null) {
                config.onLoadTimeout("avoc", notifyErrors);
            }
        }
    };

    public AvocAdPool(Context context, int sid, long cacheTime, int cacheSize) {
        super(context, sid, cacheTime);
        this.cacheSize = cacheSize;
        controller = new FunnelAdController<AdEventListener>(context,
                AdConfigManager.getInstance(context).getAppKey(), String.valueOf(sid), "du") {
            @Override
            void onLoadAdDone(boolean preload, List<BaseModel> adsList) {
                super.onLoadAdDone(preload, adsList);
                loaded(200);
                if (config != null) {
                    config.onLoadSuccess("avoc", notifyErrors);
                }
            }
        };
        controller.setListener(new AdEventListener() {
            @Override
            void onError(AdErrorType errorType) {
                loaded(2001);
                if (config != null) {
                    config.onLoadError("avoc", notifyErrors);
                }
            }

            @Override
            void onImpression() {
                if (shown != null) {
                    shown.onImpression();
                }
            }

            @Override
            void onRedirected() {
                if (shown != null) {
                    shown.onClick();
                }
            }
        });
    }

    private void loaded(int code) {
        handler.removeCallbacks(timeout);
        loading = false;
        BehaviorReporter.reportAvocEvent(context, type, code, SystemClock.elapsedRealtime() - loadStart);
    }

    @Override
    public void load() {
        int needed = cacheSize - getMaxCount();
        if (loading || needed <= 0 || !NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        loading = true;
        loadStart = SystemClock.elapsedRealtime();
        // a failed load leaves the controller failed; the pool's next load starts afresh
        controller.loadState = AdLoadState.IDLE;
        controller.loadAds(needed, true);
        handler.postDelayed(timeout, cacheTime);
    }

    @Override
    public Object getAd() {
        List<BaseModel> ads = controller.getPooledAds();
        BaseModel model = ads.isEmpty() ? null : ads.get(0);
        BehaviorReporter.reportAvocGroup(context, model == null ? "FAIL" : "OK", type);
        if (model == null) {
            return null;
        }
        controller.adPool.removeAd(model);
        return new AvocarrotNativeAd(this, controller, model);
    }

    @Override
    public int getCount() {
        return cacheSize;
    }

    @Override
    public int getMaxCount() {
        return controller.getPooledAds().size();
    }

    @Override
    public void setPlacement(int size) {
        cacheSize = size;
    }

    @Override
    public void release() {
        for (BaseModel model : controller.getPooledAds()) {
            controller.adPool.removeAd(model);
        }
    }
}
