package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The data side of the video-ad SDK: the configs the ad-config server sent (serving config,
 * placement hierarchy, geo info, tag settings; kept in the PrefixedCache and re-read when a
 * DATA_*_CHANGED event says they changed), the device and app facts sent with requests, the
 * consent state (it hosts the ConsentManager: hands it the serving config and geo info, keeps
 * its values), the SDK clock and the frequency-cap timestamps.
 */
public class AdContext implements EventHandler, ConsentHost, TimeSource {
    private static final String PREFS = "I2W_AD_CONTEXT";

    private final Context context;
    private final EventDispatcher dispatcher;
    private int mode;
    private final PrefixedCache cache;
    private final ConsentManager consentManager;
    private final AdConfigChecker checker;
    private final SharedPreferences prefs;
    private final OffsetClock clock = new OffsetClock();
    private final Preferences preferences;
    private final CategoryFilter categoryFilter = new CategoryFilter();
    private volatile ServingConfig servingConfig;
    private volatile PlacementGroupSet groupSet;
    private volatile GeoInfo geoInfo;
    private volatile TagSet tagSet;
    private List<String> audienceTags = new ArrayList<>();
    private final Map<String, Integer> groupCounts = new HashMap<>();
    private final Map<String, Long> timestamps = new HashMap<>();
    private int bitmapCacheSize = 20;
    private boolean regionDirty = true;
    private RequestParams2 requestParams;
    private final String sessionId = UUID.randomUUID().toString();

    /** The settings the host app left for the SDK, and its test mode. */
    public class Preferences {
        public String getString(String key) {
            return consentManager != null && consentManager.hasConsent(key) ? consentManager.getConsent(key) : prefs.getString(key, null);
        }

        public boolean isTestMode() {
            return prefs.getBoolean("TEST_MODE", false);
        }
    }

    /** Ad categories the app blocks ("blocked_categories" of the serving config). */
    public class CategoryFilter {
        public HashSet<String> getBlockedCategories() {
            HashSet<String> out = new HashSet<>();
            ServingConfig config = servingConfig;
            if (config != null) {
                out.addAll(Arrays.asList(StringUtils2.getStringArray(config.toJson(), "blocked_categories")));
            }
            return out;
        }
    }

    public AdContext(Context context, EventDispatcher dispatcher, int mode, PrefixedCache cache, ConsentManager consentManager) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dispatcher = dispatcher;
        this.mode = mode;
        this.cache = cache;
        this.consentManager = consentManager;
        this.checker = new AdConfigChecker(cache);
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.preferences = new Preferences();
        if (consentManager != null) {
            consentManager.setHost(this);
        }
        reload();
    }

    /** Re-reads every config from the cache. */
    public final void reload() {
        servingConfig = checker.loadServingConfig();
        groupSet = checker.loadPlacementConfig();
        geoInfo = checker.loadGeoInfo();
        tagSet = checker.loadTagSetting();
        if (geoInfo != null && geoInfo.getServerTime() > 0) {
            clock.setServerTime(geoInfo.getServerTime());
        }
        if (consentManager != null) {
            consentManager.applyServingConfig(servingConfig);
            consentManager.setGeoInfo(geoInfo);
            consentManager.loadAll();
            consentManager.refresh();
        }
    }

    // ConsentHost: values kept by key number (17 is the advertising id)
    @Override
    public String getValue(int key, String defaultValue) {
        return prefs.getString("value_" + key, defaultValue);
    }

    @Override
    public void putValue(int key, String value) {
        if (value == null) {
            prefs.edit().remove("value_" + key).apply();
        } else {
            prefs.edit().putString("value_" + key, value).apply();
        }
    }

    @Override
    public void notifyConsentRevoked() {
        requestParams = null;
    }

    @Override
    public void setDoNotTrack(boolean dnt) {
        prefs.edit().putBoolean("LIMIT_AD_TRACKING", dnt).apply();
    }

    @Override
    public List<EventType> getEventTypes() {
        return Arrays.asList(EventType.DATA_SERVING_CFG_CHANGED, EventType.DATA_PH_CFG_CHANGED);
    }

    @Override
    public void onEvent(Bundle event) {
        reload();
    }

    /** The cache the configs are kept in. */
    public PrefixedCache getConfigStore() {
        return cache;
    }

    public void applyConfig(JSONObject config) {
        if (config != null) {
            cache.verify(".serving_cfg", config.toString());
            servingConfig = ServingConfig.fromJson(config);
        }
    }

    // configs
    public ServingConfig getAdConfig() {
        return servingConfig;
    }

    public ServingConfig getActiveConfig() {
        return servingConfig;
    }

    public ServingConfig getServingConfig() {
        return servingConfig;
    }

    public ServingConfig getAppSettings() {
        return servingConfig;
    }

    public PlacementGroupSet getPlacementGroups() {
        return groupSet;
    }

    public PlacementGroupSet getGroupSet() {
        return groupSet;
    }

    public List<String> getGroupNames() {
        return groupSet == null ? new ArrayList<String>() : new ArrayList<String>(groupSet.getGroupNames());
    }

    /** The group of the name, which names a group or one of its placements. */
    public PlacementGroup getGroup(String name) {
        if (groupSet == null || name == null) {
            return null;
        }
        PlacementGroup group = groupSet.findGroup(name);
        return group != null ? group : groupSet.getGroupByPlacement(name);
    }

    /** The group of a placement (or the group of that name). */
    public PlacementGroup getPlacementGroup(String placement) {
        if (groupSet == null || placement == null) {
            return null;
        }
        PlacementGroup group = groupSet.getGroupByPlacement(placement);
        return group != null ? group : groupSet.findGroup(placement);
    }

    public PlacementGroup getAdSlotConfig(String placement) {
        return getPlacementGroup(placement);
    }

    public PlacementGroup getFallbackSlot(String name) {
        return getGroup(name);
    }

    public boolean isEligible(PlacementGroup group) {
        return group != null && isServing();
    }

    public boolean shouldRequestFlying(PlacementGroup group) {
        return group != null && !group.isBlocking();
    }

    public boolean hasAdList() {
        return cache.exists(".ad_source");
    }

    public boolean isReady() {
        return servingConfig != null && groupSet != null;
    }

    /**
     * True while a preview campaign (getCachedAd) stands in for the served ones: the repository
     * then serves it alone and ignores the providers.
     */
    public boolean isInitialized() {
        return getCachedAd() != null;
    }

    public boolean isForceRefresh() {
        return servingConfig == null;
    }

    private boolean isServing() {
        return servingConfig != null && servingConfig.isServing();
    }

    public boolean canServe() {
        return isReady() && isServing();
    }

    public boolean isEnabled() {
        return canServe();
    }

    public String getAdState() {
        return !isReady() ? "INIT" : isServing() ? "SERVING" : "NOT_SERVING";
    }

    public boolean isSchedulerEnabled() {
        return servingConfig != null && servingConfig.isSchedulerEnabled();
    }

    public int getScanDepth() {
        return servingConfig != null ? servingConfig.getScanDepth() : 3;
    }

    public int getPriorityLevel() {
        return mode;
    }

    public void setMode(boolean nativeMode) {
        this.mode = nativeMode ? 1 : 0;
    }

    public double getFillRate() {
        return 1.0;
    }

    public int getRetryLimit(String key) {
        return AppSettings.maxRetries;
    }

    // geo and region
    public int getRegionId() {
        return geoInfo != null ? geoInfo.getGeoId() : -1;
    }

    public int getGeoId() {
        return geoInfo != null ? geoInfo.getGeoId() : -1;
    }

    public String getGeoGroupId() {
        return geoInfo != null ? geoInfo.getGeoGroup() : null;
    }

    public void setRegionDirty(boolean dirty) {
        this.regionDirty = dirty;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /** The fill rate the waterfall scores units with (SdkEnvironment hands it on under this name). */
    public double getLatitude() {
        return getFillRate();
    }

    public double getLongitude() {
        return 0;
    }

    // audience
    public synchronized void setAudienceTags(List<String> tags) {
        this.audienceTags = tags != null ? new ArrayList<String>(tags) : new ArrayList<String>();
    }

    public synchronized List<String> getActivePlacements() {
        List<String> tags = new ArrayList<>(audienceTags);
        if (geoInfo != null && geoInfo.getTags() != null) {
            tags.addAll(geoInfo.getTags());
        }
        return tags;
    }

    public List<String> getSessionKey() {
        return getActivePlacements();
    }

    public String getUserGroup() {
        return prefs.getString("UG", "");
    }

    public CategoryFilter getCategoryFilter() {
        return categoryFilter;
    }

    // group impression counts
    public synchronized boolean applyGroupCounts(Map<String, Integer> counts) {
        boolean changed = false;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Integer old = groupCounts.get(e.getKey());
            int value = (old == null ? 0 : old) + e.getValue();
            groupCounts.put(e.getKey(), value);
            changed = true;
        }
        return changed;
    }

    public synchronized void saveGroupCounts() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Integer> e : groupCounts.entrySet()) {
            editor.putInt("count_" + e.getKey(), e.getValue());
        }
        editor.apply();
    }

    // frequency-cap timestamps
    public synchronized long getTimestamp(String key) {
        Long t = timestamps.get(key);
        if (t == null) {
            t = prefs.getLong("ts_" + key, 0);
            timestamps.put(key, t);
        }
        return t;
    }

    public synchronized void setTimestamp(String key, long time) {
        timestamps.put(key, time);
        prefs.edit().putLong("ts_" + key, time).apply();
    }

    /** Frequency caps are off while the SDK does not serve. */
    public boolean isDisabled() {
        return !isServing();
    }

    // device and app
    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context;
    }

    public EventDispatcher getEventDispatcher() {
        return dispatcher;
    }

    public String getAppId() {
        return servingConfig != null && servingConfig.getAppId() != null ? servingConfig.getAppId() : context.getPackageName();
    }

    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public Date getInstallInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Date(info.firstInstallTime);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    /** A random id kept for this install; the advertising id replaces it once allowed. */
    public synchronized String getDeviceId() {
        String id = prefs.getString("DEVICE_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("DEVICE_ID", id).apply();
        }
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public List<String> getPackageNames() {
        return new ArrayList<>(Arrays.asList(context.getPackageName()));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getBitmapCacheSize(int fallback) {
        return bitmapCacheSize > 0 ? bitmapCacheSize : fallback;
    }

    public void setBitmapCacheSize(int size) {
        this.bitmapCacheSize = size;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public boolean isTestMode() {
        return preferences.isTestMode();
    }

    public JSONObject getExtraJson() {
        String s = prefs.getString("EXTRA_JSON", null);
        try {
            return s == null ? null : new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    public Map<String, String> getExtraParams() {
        Map<String, String> out = new HashMap<>();
        JSONObject extra = getExtraJson();
        if (extra != null) {
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                out.put(key, extra.optString(key));
            }
        }
        return out;
    }

    /** Headers sent with every SDK request. */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-SDK-Version", String.valueOf(BuildConstants.versionCode));
        headers.put("X-App-Id", getAppId());
        return headers;
    }

    // consent and tracking
    public ConsentManager getConsentManager() {
        return consentManager;
    }

    public boolean isPrivacyConsented() {
        return consentManager == null || consentManager.isAllowed();
    }

    public boolean isTrackingAllowed() {
        return isPrivacyConsented() && !isDoNotTrack();
    }

    public boolean isTrackingEnabled() {
        return !AppSettings.trackingDisabled && isPrivacyConsented();
    }

    public boolean isDoNotTrack() {
        return prefs.getBoolean("LIMIT_AD_TRACKING", false);
    }

    // request parameters and macros
    public synchronized RequestParams2 getRequestParams() {
        if (requestParams == null) {
            requestParams = new RequestParams2(this);
        }
        return requestParams;
    }

    public RequestParams2 getParams() {
        return getRequestParams();
    }

    public RequestParams2 getMacroContext() {
        return getRequestParams();
    }

    // time
    public OffsetClock getClock() {
        return clock;
    }

    @Override
    public long getNow() {
        return clock.now();
    }

    /** The time last recorded under the key, such as a group's last impression. */
    @Override
    public long getTimeFor(String key) {
        return getTimestamp(key);
    }

    public OffsetClock getTimeSource() {
        return clock;
    }

    public AdData2 getCachedAd() {
        return null;
    }

    public synchronized void cleanup() {
        timestamps.clear();
        groupCounts.clear();
    }
}
