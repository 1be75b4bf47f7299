package lornevia.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The serving config of the video-ad SDK (".serving_cfg", from the ad-config server): whether ads
 * are served, refresh and retry times, frequency caps, viewability thresholds, third-party
 * trackers, consent vendor data and the per-placement-group settings. Times are milliseconds.
 */
public class ServingConfig {
    private JSONObject json = new JSONObject();
    private Map<String, FrequencyCaps> freqCaps = new HashMap<>();
    private Map<String, Long> frequencyCaps = new HashMap<>();
    private Map<String, Long> groupFrequencyCaps = new HashMap<>();
    private Map<String, NamedTypedValue> typedValues = new HashMap<>();
    private Map<String, AdGroupConfig> groupConfigs = new HashMap<>();
    private PlacementSettingsConfig placementConfig;
    private PrefetchConfig prefetchConfig;
    private AdBreakPolicy fetchPolicy;
    private CreativeLimits creativeLimits;

    /** Per placement group: how many ads may be preloaded. */
    public static class GroupSetting {
        private final int maxPreload;

        GroupSetting(int maxPreload) {
            this.maxPreload = maxPreload;
        }

        public int getMaxPreload() {
            return maxPreload;
        }
    }

    /** The "placement_setting" object: a GroupSetting per group name, with a default. */
    public static class PlacementSettingsConfig {
        private final JSONObject json;

        PlacementSettingsConfig(JSONObject json) {
            this.json = json;
        }

        public GroupSetting getGroupSetting(String groupName) {
            JSONObject group = json.optJSONObject(groupName);
            return new GroupSetting(group != null ? group.optInt("max_preload", 1) : json.optInt("max_preload", 1));
        }
    }

    /** The "prefetch" object. */
    public static class PrefetchConfig {
        private final long postProcessTimeout;

        PrefetchConfig(JSONObject json) {
            this.postProcessTimeout = json.optLong("post_process_timeout", 30000);
        }

        public long getPostProcessTimeout() {
            return postProcessTimeout;
        }
    }

    /** Limits a downloaded creative must keep ("creative_limits"). */
    public static class CreativeLimits {
        private final long limit;

        CreativeLimits(long limit) {
            this.limit = limit;
        }

        /** Largest total size of a creative's files in bytes. */
        public long getLimit() {
            return limit;
        }
    }

    public static ServingConfig fromJson(JSONObject json) {
        ServingConfig config = new ServingConfig();
        if (json == null) {
            return config;
        }
        config.json = json;
        JSONObject caps = json.optJSONObject("freq_caps");
        if (caps != null) {
            Iterator<String> keys = caps.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                FrequencyCaps fc = FrequencyCaps.fromJson(caps.optJSONObject(key));
                if (fc != null) {
                    config.freqCaps.put(key, fc);
                }
            }
        }
        readLongs(json.optJSONObject("frequency_cap"), config.frequencyCaps);
        readLongs(json.optJSONObject("group_frequency_cap"), config.groupFrequencyCaps);
        JSONArray typed = json.optJSONArray("placement_types");
        if (typed != null) {
            for (int i = 0; i < typed.length(); i++) {
                NamedTypedValue value = NamedTypedValue.fromJson(typed.optJSONObject(i));
                if (value != null) {
                    config.typedValues.put(value.getName(), value);
                }
            }
        }
        JSONObject groups = json.optJSONObject("ad_groups");
        if (groups != null) {
            Iterator<String> keys = groups.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                AdGroupConfig group = AdGroupConfig.fromJson(groups.optJSONObject(key));
                if (group != null) {
                    config.groupConfigs.put(key, group);
                }
            }
        }
        JSONObject placement = json.optJSONObject("placement_setting");
        config.placementConfig = new PlacementSettingsConfig(placement != null ? placement : new JSONObject());
        JSONObject prefetch = json.optJSONObject("prefetch");
        config.prefetchConfig = prefetch != null ? new PrefetchConfig(prefetch) : null;
        config.fetchPolicy = AdBreakPolicy.fromJson(json.optJSONObject("fetch_policy"));
        config.creativeLimits = new CreativeLimits(json.optLong("creative_size_limit", 50L * 1024 * 1024));
        return config;
    }

    private static void readLongs(JSONObject from, Map<String, Long> to) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.optLong(key));
        }
    }

    public JSONObject toJson() {
        return json;
    }

    // serving
    public boolean isServing() {
        return json.optBoolean("serving", true);
    }

    public boolean isServingEnabled() {
        return isServing();
    }

    public boolean isSourceEnabled() {
        return json.optBoolean("source_enabled", true);
    }

    public boolean isFormatBlocked(AdFormat2 format) {
        JSONArray blocked = json.optJSONArray("blocked_formats");
        if (blocked != null) {
            for (int i = 0; i < blocked.length(); i++) {
                if (format.name().equalsIgnoreCase(blocked.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getAdId() {
        return json.optString("app_id", null);
    }

    public String getAppId() {
        return getAdId();
    }

    public String getConfig() {
        JSONObject sdk = json.optJSONObject("sdk_config");
        return sdk != null ? sdk.toString() : "{}";
    }

    public boolean hasInterstitial() {
        return json.optBoolean("interstitial", true);
    }

    public double getErrorReportRate() {
        return json.optDouble("error_report_rate", 0);
    }

    // refresh times
    public long getRefreshInterval() {
        return json.optLong("refresh_interval", 6L * 3600 * 1000);
    }

    public long getRefreshIntervalMs() {
        return json.optLong("ad_refresh_interval", 10 * 60 * 1000);
    }

    public long getSourceTtlMs() {
        return json.optLong("source_ttl", 60 * 1000);
    }

    public String getSourceKey() {
        return json.optString("source_key", null);
    }

    public long getPollIntervalMs() {
        return json.optLong("poll_interval", 10 * 60 * 1000);
    }

    public long getGeoUpdateInterval() {
        return json.optLong("geo_update_interval", 24L * 3600 * 1000);
    }

    public long getHierarchyUpdateTime() {
        return json.optLong("hierarchy_update_time", 0);
    }

    public long getTagSettingUpdateTime() {
        return json.optLong("tag_setting_update_time", 0);
    }

    public long getAudienceTagInterval() {
        return json.optLong("audience_tag_interval", 24L * 3600 * 1000);
    }

    public long getIntervalMillis() {
        return json.optLong("trigger_interval", 1000);
    }

    public long getDefaultTtl() {
        return json.optLong("default_ttl", 24L * 3600 * 1000);
    }

    public long getRetentionMs() {
        return json.optLong("retention", 7L * 24 * 3600 * 1000);
    }

    public long getCacheMaxAge() {
        return json.optLong("cache_max_age", 7L * 24 * 3600 * 1000);
    }

    /** How long a request of the group may wait for its ad. */
    public long getDelayFor(String groupName) {
        JSONObject delays = json.optJSONObject("placement_delay");
        return delays != null && delays.has(groupName) ? delays.optLong(groupName) : json.optLong("default_delay", 15 * 1000);
    }

    public double getWeightBias() {
        return json.optDouble("weight_bias", 1.0);
    }

    // placement settings
    public PlacementSettingsConfig getPlacementConfig() {
        return placementConfig;
    }

    public JSONObject getPlacementHierarchy() {
        return json.optJSONObject("placement_hierarchy");
    }

    public JSONObject getTagSetting() {
        return json.optJSONObject("tag_setting");
    }

    public String getAudienceTagConfig() {
        return json.optString("audience_tag_config", null);
    }

    public NamedTypedValue getTypedValue(String groupName) {
        return typedValues.get(groupName);
    }

    public AdGroupConfig getAdGroupConfig(PlacementGroup group, String placementName) {
        AdGroupConfig config = placementName != null ? groupConfigs.get(placementName) : null;
        if (config == null && group != null) {
            config = groupConfigs.get(group.getName());
        }
        return config;
    }

    public PrefetchConfig getPrefetchConfig() {
        return prefetchConfig;
    }

    public AdBreakPolicy getFetchPolicy() {
        return fetchPolicy;
    }

    public AdBreakPolicy getBreakPolicy() {
        return fetchPolicy;
    }

    public CreativeLimits getPolicy() {
        return creativeLimits;
    }

    public JSONObject getPriorityConfig() {
        return json.optJSONObject("priority");
    }

    public int getScaleMin() {
        return json.optInt("scale_min", 1);
    }

    public int getScaleMax() {
        return json.optInt("scale_max", 1);
    }

    // frequency caps
    public FrequencyCaps getFreqCaps(String groupName) {
        return freqCaps.get(groupName);
    }

    public Map<String, Long> getAdConfigs() {
        return frequencyCaps;
    }

    /** Least milliseconds between two impressions of the ad; 0 for none. */
    public long getFrequencyCap(String adId) {
        Long cap = adId == null ? null : frequencyCaps.get(adId);
        return cap != null ? cap : 0;
    }

    /** Least milliseconds between two impressions in the placement group; 0 for none. */
    public long getGroupFrequencyCap(String groupName) {
        Long cap = groupName == null ? null : groupFrequencyCaps.get(groupName);
        return cap != null ? cap : 0;
    }

    // viewability
    public boolean isViewableEnabled() {
        return json.optBoolean("viewable", true);
    }

    public int getImpressionThreshold() {
        return json.optInt("impression_threshold", 1);
    }

    public int getVideoImpressionThreshold() {
        return json.optInt("video_impression_threshold", 50);
    }

    public long getViewableDelay() {
        return json.optLong("viewable_delay", 1000);
    }

    public long getVideoViewableDelay() {
        return json.optLong("video_viewable_delay", 2000);
    }

    public long getBitmapCacheBytes() {
        return json.optLong("bitmap_cache_bytes", 300L * 1024 * 1024);
    }

    public long getDiskCacheBytes() {
        return json.optLong("disk_cache_bytes", 50L * 1024 * 1024);
    }

    public boolean isSchedulerEnabled() {
        return json.optBoolean("scheduler", false);
    }

    public int getScanDepth() {
        return json.optInt("scan_depth", 3);
    }

    // trackers and web views
    public boolean isMoatEnabled() {
        return json.optBoolean("moat", false);
    }

    public boolean isIasEnabled() {
        return json.optBoolean("ias", false);
    }

    public boolean isOmidEnabled() {
        return json.optBoolean("omid", false);
    }

    public boolean isWebViewEnabled() {
        return json.optBoolean("webview", true);
    }

    public String getAdIconUrl() {
        return json.optString("ad_icon_url", null);
    }

    public String getBaseToken() {
        return json.optString("base_token", null);
    }

    public int getTrackingRetryCount() {
        return json.optInt("tracking_retry_count", 1);
    }

    public int getTrackingRetryDelay() {
        return json.optInt("tracking_retry_delay", 3000);
    }

    // consent
    public boolean isGdprDefault() {
        return json.optBoolean("gdpr_default", false);
    }

    public String getVendorId() {
        return json.optString("vendor_id", null);
    }

    /** The consent purposes the vendor needs, as the IAB purpose string ("1,2,3"). */
    public String getPurposes() {
        return json.optString("purposes", null);
    }

    public String getPrivacySetting() {
        return json.optString("privacy", null);
    }

    public AdConfig2 getServingPolicy() {
        return null;
    }

    public MraidBridgeConfig getBridgeConfig() {
        return MraidBridgeConfig.fromJson(json.optJSONObject("mraid"));
    }
}
