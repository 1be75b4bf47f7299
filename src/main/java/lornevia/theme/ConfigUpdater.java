package lornevia.theme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Fetches the SDK's configs from the ad-config server (AppSettings.adConfigUrl: the serving
 * config, placement hierarchy and ad source; AppSettings.geoInfoUrl: the geo info), keeps them in
 * the AdContext's cache and announces the change with DATA_SERVING_CFG_CHANGED and
 * DATA_PH_CFG_CHANGED. A fetch is due when the serving config is older than its refresh
 * interval.
 */
public class ConfigUpdater {
    private final AdContext adContext;
    private final SimpleCallback callback;
    private final RequestSender sender;
    /** The main thread's handler (FlowTraceMap posts its debug toasts on it). */
    final Handler handler = new Handler(Looper.getMainLooper());
    SdkController env;
    private volatile boolean updating;
    private volatile boolean cancelled;
    /** A load or refresh of the ads is running; at most one runs at a time. */
    private volatile boolean loadPending;
    /** The ad source changed since the ads were last loaded. */
    private volatile boolean sourceChanged;

    public ConfigUpdater(AdContext adContext, SimpleCallback callback) {
        this(adContext, callback, Executors.newSingleThreadExecutor());
    }

    ConfigUpdater(AdContext adContext, SimpleCallback callback, ExecutorService executor) {
        this.adContext = adContext;
        this.callback = callback;
        this.sender = new RequestSender(executor, adContext);
    }

    public void setEnv(SdkController env) {
        this.env = env;
    }

    /** True while no serving config is kept, or it is due. */
    public boolean needsUpdate() {
        return adContext.getServingConfig() == null || isUpdateDue();
    }

    public boolean isUpdating() {
        return updating;
    }

    public boolean isUpdateDue() {
        ServingConfig config = adContext.getServingConfig();
        long stored = adContext.getConfigStore().getTimestamp(".serving_cfg");
        long interval = config != null ? config.getRefreshInterval() : 0;
        return config == null || Math.abs(System.currentTimeMillis() - stored) > interval;
    }

    public void cancelUpdate() {
        cancelled = true;
    }

    /**
     * Starts one fetch when the configs are due and none is running; with fresh configs it only
     * loads the ads they name.
     */
    public synchronized void update() {
        if (updating) {
            return;
        }
        if (!needsUpdate()) {
            loadAds();
            return;
        }
        updating = true;
        cancelled = false;
        sender.getJson(AppSettings.adConfigUrl, "?app=" + adContext.getAppId() + "&v=" + BuildConstants.versionCode, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (cancelled) {
                    updating = false;
                    return;
                }
                PrefixedCache store = adContext.getConfigStore();
                JSONObject serving = data.optJSONObject("serving_cfg");
                if (serving != null) {
                    store.verify(".serving_cfg", serving.toString());
                }
                JSONObject hierarchy = data.optJSONObject("ph_cfg");
                if (hierarchy != null) {
                    store.verify(".ph_cfg", hierarchy.toString());
                }
                JSONObject source = data.optJSONObject("ad_source");
                if (source != null) {
                    if (env != null) {
                        AdRepository repository = env.getProfileChecker();
                        if (repository.updateAdSource(source) && repository.isChanged()) {
                            sourceChanged = true;
                        }
                    } else {
                        store.verify(".ad_source", source.toString());
                    }
                }
                fetchGeoInfo();
            }

            @Override
            public void onFailure(int status) {
                Logger4.warn("ad config not fetched: %d", status);
                updating = false;
                loadAds();
            }
        });
    }

    private void fetchGeoInfo() {
        sender.getJson(AppSettings.geoInfoUrl, null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                adContext.getConfigStore().verify(".geographic_info", data.toString());
                finish();
            }

            @Override
            public void onFailure(int status) {
                finish();
            }
        });
    }

    private void finish() {
        updating = false;
        if (cancelled) {
            return;
        }
        adContext.reload();
        EventDispatcher dispatcher = adContext.getEventDispatcher();
        if (dispatcher != null) {
            Bundle serving = new Bundle();
            serving.putInt("type", EventType.DATA_SERVING_CFG_CHANGED.ordinal());
            dispatcher.dispatch(serving);
            Bundle hierarchy = new Bundle();
            hierarchy.putInt("type", EventType.DATA_PH_CFG_CHANGED.ordinal());
            dispatcher.dispatch(hierarchy);
        }
        if (callback != null) {
            callback.onComplete();
        }
        loadAds();
    }

    /**
     * Loads the ad repository from the stored ad source (again, when the source changed), or lets
     * its providers fetch when their ads are due. A load that succeeds announces
     * DATA_ASSET_READY, which lets the prefetcher download the campaigns' assets.
     */
    public void loadAds() {
        if (env == null || loadPending) {
            return;
        }
        AdRepository repository = env.getProfileChecker();
        boolean reload = !repository.loaded || sourceChanged;
        if (!reload && !repository.needsFetch()) {
            return;
        }
        loadPending = true;
        sourceChanged = false;
        VisibilityListener listener = new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean success) {
                loadPending = false;
                EventDispatcher dispatcher = adContext.getEventDispatcher();
                if (success && dispatcher != null) {
                    Bundle ready = new Bundle();
                    ready.putInt("type", EventType.DATA_ASSET_READY.ordinal());
                    dispatcher.dispatch(ready);
                }
            }
        };
        if (reload) {
            repository.startLoad(listener);
        } else {
            repository.startRefresh(listener);
        }
    }
}
