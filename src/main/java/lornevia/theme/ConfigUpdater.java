package lornevia.theme;

import android.os.Bundle;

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
    private EventHandler env;
    private volatile boolean updating;
    private volatile boolean cancelled;

    public ConfigUpdater(AdContext adContext, SimpleCallback callback) {
        this(adContext, callback, Executors.newSingleThreadExecutor());
    }

    ConfigUpdater(AdContext adContext, SimpleCallback callback, ExecutorService executor) {
        this.adContext = adContext;
        this.callback = callback;
        this.sender = new RequestSender(executor, adContext);
    }

    public void setEnv(EventHandler env) {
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
        AdConfig5 config = adContext.getServingConfig();
        long stored = adContext.getConfigStore().getTimestamp(".serving_cfg");
        long interval = config != null ? config.getRefreshInterval() : 0;
        return config == null || Math.abs(System.currentTimeMillis() - stored) > interval;
    }

    public void cancelUpdate() {
        cancelled = true;
    }

    /** Starts one fetch unless one is running. */
    public synchronized void update() {
        if (updating) {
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
                    store.verify(".ad_source", source.toString());
                }
                fetchGeoInfo();
            }

            @Override
            public void onFailure(int status) {
                Logger4.warn("ad config not fetched: %d", status);
                updating = false;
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
    }
}
