package lornevia.theme;

import org.json.JSONObject;

/**
 * The serving config's "fetch_policy": whether and how often the SDK fetches ads in the
 * background, how far ahead the prefetch scheduler looks, and whether device info is reported.
 */
public class AdBreakPolicy {
    private boolean fetchDisabled;
    private boolean deviceInfoEnabled = true;
    private boolean predictivePrefetchDisabled;
    private long fetchInterval = 30 * 60 * 1000L;
    private long lookaheadMillis = 10 * 60 * 1000L;
    private long delay = 5000;

    public static AdBreakPolicy fromJson(JSONObject json) {
        AdBreakPolicy policy = new AdBreakPolicy();
        if (json != null) {
            policy.fetchDisabled = json.optBoolean("disabled", false);
            policy.deviceInfoEnabled = json.optBoolean("device_info", true);
            policy.predictivePrefetchDisabled = json.optBoolean("predictive_disabled", false);
            policy.fetchInterval = json.optLong("interval", policy.fetchInterval);
            policy.lookaheadMillis = json.optLong("lookahead", policy.lookaheadMillis);
            policy.delay = json.optLong("delay", policy.delay);
        }
        return policy;
    }

    public boolean isFetchDisabled() {
        return fetchDisabled;
    }

    public boolean isDeviceInfoEnabled() {
        return deviceInfoEnabled;
    }

    public boolean isPredictivePrefetchDisabled() {
        return predictivePrefetchDisabled;
    }

    public long getFetchInterval() {
        return fetchInterval;
    }

    public long getLookaheadMillis() {
        return lookaheadMillis;
    }

    public long getDelay() {
        return delay;
    }
}
