package lornevia.theme;

import android.content.Context;

import com.elderix.sdk.model.actions.TriggerResponse;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One campaign (ad profile) of the video-ad SDK as the ad server sends it: ids, format, assets
 * ("assets", parsed by AdItemMap), effect settings ("effect_setting", EffectSettings), trigger
 * responses ("triggers", AdTriggerMap), placements, tags and limits, plus the serving state the
 * repository keeps on it. Several callers name one value differently; those names share one field.
 */
public class AdData2 {
    private JSONObject json;
    private int adId = -1;
    private String campaignId;
    private int creativeId = -1;
    private int unitId = -1;
    private int providerId = -1;
    private int groupId = -1;
    private int level;
    private String slotId;
    private String name;
    private String label;
    private String sourceName;
    private String creativeKey;
    private String blockKey;
    private String adListRef;
    private AdFormat2 format = AdFormat2.UNKNOWN;
    private BillingType billingType = BillingType.UNKNOWN;
    private AdLayout layout = AdLayout.DEFAULT;
    private int displayMode;
    private AdItemMap assets;
    private EffectSettings config;
    private AdTriggerMap triggers;
    private String[] placements = new String[0];
    private String[] tags = new String[0];
    private String[] audiences = new String[0];
    private String[] targetGroups = new String[0];
    private int priority = -1;
    private int basePriority;
    private int weight;
    private int layer;
    private int order;
    private float size;
    private int capacity;
    private int capacityOverride = -1;
    private int duration;
    private int impressionLimit = -1;
    private boolean persistent;
    private boolean repeatable;
    private boolean interactive;
    private boolean autoPlay;
    private boolean verification;
    private long expiry = Long.MAX_VALUE;
    private long declaredFileSize;
    private double version;
    private JSONObject extras;
    private JSONObject trackingConfig;
    private JSONObject verificationConfig;
    private JSONObject debugData;
    private JSONObject profile;
    private JSONArray trackingData;
    private Tracking tracking = new Tracking(null);

    // serving state
    private CustomEventAdapter creative;
    private CreativeState state = CreativeState.NEED_CREATIVE;
    private AdOwner owner;
    private Object ownerRef;
    private int dbId = -1;
    private boolean valid = true;
    private boolean pending;
    private boolean active = true;
    private boolean blocked;
    private boolean excluded;
    private int flags;
    private long createdAt = System.currentTimeMillis();
    private long loadedAt;
    private long servedAt;
    private long loadTime;
    private long ttl;
    private long lastImpression;
    private int impressions;
    private int loads;

    /** Tracking keys of a campaign with their values ("tracking" object). */
    public static class Tracking {
        private final Map<String, String> values = new LinkedHashMap<>();

        Tracking(JSONObject json) {
            if (json != null) {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, json.optString(key));
                }
            }
        }

        public Set<String> getKeys() {
            return values.keySet();
        }

        public String getValue(String key) {
            return values.get(key);
        }
    }

    /** Returns null when the json has no usable id or fails to parse. */
    public static AdData2 fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AdData2 ad = new AdData2();
            ad.json = json;
            ad.adId = json.optInt("ad_id", -1);
            ad.campaignId = json.optString("campaign_id", String.valueOf(ad.adId));
            ad.creativeId = json.optInt("creative_id", -1);
            ad.unitId = json.optInt("unit_id", -1);
            ad.providerId = json.optInt("provider_id", -1);
            ad.groupId = json.optInt("group_id", -1);
            ad.level = json.optInt("level", 0);
            ad.slotId = json.optString("slot_id", null);
            ad.name = json.optString("name", ad.campaignId);
            ad.label = json.optString("label", null);
            ad.sourceName = json.optString("source", null);
            ad.creativeKey = json.optString("creative_key", null);
            ad.blockKey = json.optString("block_key", null);
            ad.adListRef = json.optString("ad_list_ref", null);
            ad.format = AdFormat2.fromName(json.optString("format", "UNKNOWN"));
            ad.billingType = json.has("billing_type") ? BillingType.parse(json.optString("billing_type")) : BillingType.UNKNOWN;
            ad.layout = "PANORAMIC".equalsIgnoreCase(json.optString("layout")) ? AdLayout.PANORAMIC : AdLayout.DEFAULT;
            ad.displayMode = json.optInt("display_mode", 0);
            JSONObject assets = json.optJSONObject("assets");
            ad.assets = assets != null ? AdItemMap.parse(ad.adId, assets) : new AdItemMap();
            if (ad.assets == null) {
                return null;
            }
            JSONObject effect = json.optJSONObject("effect_setting");
            ad.config = effect != null ? EffectSettings.parse(effect) : new EffectSettings();
            JSONObject triggers = json.optJSONObject("triggers");
            ad.triggers = AdTriggerMap.parse(triggers != null ? triggers : new JSONObject());
            ad.placements = strings(json.optJSONArray("placements"));
            ad.tags = strings(json.optJSONArray("tags"));
            ad.audiences = strings(json.optJSONArray("audiences"));
            ad.targetGroups = strings(json.optJSONArray("target_groups"));
            ad.priority = json.optInt("priority", -1);
            ad.basePriority = json.optInt("base_priority", 0);
            ad.weight = json.optInt("weight", 0);
            ad.layer = json.optInt("layer", 0);
            ad.order = json.optInt("order", 0);
            ad.size = (float) json.optDouble("size", 0);
            ad.capacity = json.optInt("capacity", 0);
            ad.capacityOverride = json.optInt("capacity_override", -1);
            ad.duration = json.optInt("duration", 0);
            ad.impressionLimit = json.optInt("impression_limit", -1);
            ad.persistent = json.optBoolean("persistent", false);
            ad.repeatable = json.optBoolean("repeatable", false);
            ad.interactive = json.optBoolean("interactive", false);
            ad.autoPlay = json.optBoolean("auto_play", true);
            ad.verification = json.optBoolean("verification", false);
            ad.expiry = json.optLong("expiry", Long.MAX_VALUE);
            ad.declaredFileSize = json.optLong("file_size", 0);
            ad.version = json.optDouble("version", 0);
            ad.extras = json.optJSONObject("extras");
            ad.trackingConfig = json.optJSONObject("tracking_config");
            ad.verificationConfig = json.optJSONObject("verification_config");
            ad.debugData = json.optJSONObject("debug");
            ad.profile = json.optJSONObject("profile");
            ad.trackingData = json.optJSONArray("progress_tracking");
            ad.tracking = new Tracking(json.optJSONObject("tracking"));
            return ad;
        } catch (Exception e) {
            Logger4.logError(e);
            return null;
        }
    }

    private static String[] strings(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optString(i);
        }
        return out;
    }

    /** The campaign's profile JSON; AdData2.fromJson of it gives the campaign back. */
    @Override
    public String toString() {
        return json != null ? json.toString() : "{}";
    }

    public JSONObject getJson() {
        return json;
    }

    public int getAdId() {
        return adId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    /** The repository's key of a campaign is its campaign id. */
    public String getKey() {
        return campaignId;
    }

    public String getId() {
        return campaignId;
    }

    public int getCreativeId() {
        return creativeId;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getProviderId() {
        return providerId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getLevel() {
        return level;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getCreativeKey() {
        return creativeKey;
    }

    public String getBlockKey() {
        return blockKey;
    }

    public String getAdListRef() {
        return adListRef;
    }

    public AdFormat2 getFormat() {
        return format;
    }

    public AdFormat2 getAdType() {
        return format;
    }

    public AdFormat2 getCreativeType() {
        return format;
    }

    public AdFormat2 p() {
        return format;
    }

    public BillingType getBillingType() {
        return billingType;
    }

    public AdLayout getLayout() {
        return layout;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    // assets: get / getAsset / getItem / getField name one lookup
    public AdItemMap getAssets() {
        return assets;
    }

    public AdItemMap getSettings() {
        return assets;
    }

    /**
     * The profile's asset map, empty for a custom event's (its adapter brings the view); null when
     * the profile has none.
     */
    public AdItemMap getAssetInfo() {
        return json == null || !json.has("assets") ? null : assets;
    }

    public Asset getField(AdField field) {
        return assets == null ? null : assets.getItem(field);
    }

    public Asset get(AdField field) {
        return getField(field);
    }

    public Asset getAsset(AdField field) {
        return getField(field);
    }

    public Asset getItem(AdField field) {
        return getField(field);
    }

    public boolean hasField(AdField field) {
        return assets != null && assets.hasField(field);
    }

    public boolean hasAsset(AdField field) {
        return hasField(field);
    }

    public AdItemMap getMediaFiles() {
        return assets;
    }

    // effect settings: hasConfig / hasKey, getConfigValue / getIntValue
    public EffectSettings getConfig() {
        return config;
    }

    public boolean hasConfig(EffectSettingKey key) {
        return config != null && config.hasValue(key);
    }

    public boolean hasKey(EffectSettingKey key) {
        return hasConfig(key);
    }

    public double getConfigValue(EffectSettingKey key) {
        return config == null ? 0 : config.getNumber(key);
    }

    public double getIntValue(EffectSettingKey key) {
        return getConfigValue(key);
    }

    // triggers: getTriggerResponse and getTriggerRouter().route give the response of an event
    public AdTriggerMap getTriggerRouter() {
        return triggers;
    }

    public TriggerResponse getTriggerResponse(String key, EventType2 event) {
        return triggers == null ? null : triggers.getResponse(key, event);
    }

    public TriggerResponse findTrigger(String key, EventType2 event) {
        return getTriggerResponse(key, event);
    }

    public TriggerResponse getTrigger(String key, EventType2 event) {
        return getTriggerResponse(key, event);
    }

    public boolean hasEvent(EventType2 event) {
        return getTriggerResponse("*", event) != null;
    }

    public String[] getPlacements() {
        return placements;
    }

    public String[] getPlacementIds() {
        return placements;
    }

    public String[] getPlacementNames() {
        return placements;
    }

    public String[] getTags() {
        return tags;
    }

    public String[] getAudiences() {
        return audiences;
    }

    public String[] getTargetGroups() {
        return targetGroups;
    }

    public int getPriority() {
        return priority;
    }

    public int getBasePriority() {
        return basePriority;
    }

    public int getWeight() {
        return weight;
    }

    public int getLayer() {
        return layer;
    }

    public int getOrder() {
        return order;
    }

    public float getSize() {
        return size;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getCapacityOverride() {
        return capacityOverride;
    }

    public int getDuration() {
        return duration;
    }

    public long getDurationMs() {
        return duration * 1000L;
    }

    public int getImpressionLimit() {
        return impressionLimit;
    }

    public void setImpressionLimit(int impressionLimit) {
        this.impressionLimit = impressionLimit;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public boolean isAutoPlayEnabled() {
        return autoPlay;
    }

    public boolean isVerificationEnabled() {
        return verification;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getTimestamp() {
        return createdAt;
    }

    public double getVersion() {
        return version;
    }

    // extras: getExtra / getExtraData / getExtras
    public JSONObject getExtras() {
        return extras;
    }

    public JSONObject getExtra() {
        return extras;
    }

    public JSONObject getExtraData() {
        return extras;
    }

    public JSONObject getTrackingConfig() {
        return trackingConfig;
    }

    public JSONObject getVerificationConfig() {
        return verificationConfig;
    }

    public JSONObject getDebugData() {
        return debugData;
    }

    public JSONObject getProfile() {
        return profile != null ? profile : json;
    }

    public JSONArray getTrackingData() {
        return trackingData;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public AdData2 getAdModel() {
        return this;
    }

    public Set<String> getKeywords() {
        return new java.util.HashSet<>(java.util.Arrays.asList(tags));
    }

    public long getDeclaredFileSize() {
        return declaredFileSize;
    }

    /** Bytes of the campaign's remote asset files, as the assets declare them. */
    public long computeFileSize(Context context) {
        long total = 0;
        if (assets != null) {
            for (Object asset : assets.values()) {
                if (asset instanceof ImageAdItem) {
                    total += ((ImageAdItem) asset).getSize();
                } else if (asset instanceof VideoAdItem) {
                    total += ((VideoAdItem) asset).getSize();
                } else if (asset instanceof RemoteFileAdItem) {
                    total += ((RemoteFileAdItem) asset).getSize();
                }
            }
        }
        return total;
    }

    public long getFileSize(Context context) {
        return computeFileSize(context);
    }

    // creative adapter: getCreative / getAdapter / getCustomEvent / getCustomEventAdapter
    public CustomEventAdapter getCreative() {
        return creative;
    }

    public void setCreative(CustomEventAdapter creative) {
        this.creative = creative;
    }

    public CustomEventAdapter getAdapter() {
        return creative;
    }

    public void setAdapter(CustomEventAdapter adapter) {
        this.creative = adapter;
    }

    public CustomEventAdapter getCustomEvent() {
        return creative;
    }

    public void setCustomEvent(CustomEventAdapter adapter) {
        this.creative = adapter;
    }

    public CustomEventAdapter getCustomEventAdapter() {
        return creative;
    }

    public void setCustomEventAdapter(CustomEventAdapter adapter) {
        this.creative = adapter;
    }

    public boolean isAttached() {
        return ownerRef != null;
    }

    public CreativeState getState() {
        return state;
    }

    public void setState(CreativeState state) {
        this.state = state;
    }

    public AdOwner getOwner() {
        return owner;
    }

    public void setOwner(AdOwner owner) {
        this.owner = owner;
    }

    public Object getOwnerRef() {
        return ownerRef;
    }

    public void setOwnerRef(Object ownerRef) {
        this.ownerRef = ownerRef;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    // the same flag as valid: the prefetch's post-processing clears it under this name
    public boolean isReady() {
        return valid;
    }

    public void setReady(boolean ready) {
        this.valid = ready;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    public void setLoadedAt(long loadedAt) {
        this.loadedAt = loadedAt;
    }

    public void setServedAt(long servedAt) {
        this.servedAt = servedAt;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setLastImpression(long lastImpression) {
        this.lastImpression = lastImpression;
    }

    public int getImpressions() {
        return impressions;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public void setImpressionCount(int impressions) {
        this.impressions = impressions;
    }

    public void setLoads(int loads) {
        this.loads = loads;
    }
}
