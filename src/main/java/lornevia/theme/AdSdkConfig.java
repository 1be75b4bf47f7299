package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The ad SDK's stored settings: what the strategy pull sets (per-sid network wait times and
 * priority, report level, pull intervals, switches) and the SDK's own bookkeeping (pull and
 * request times). A network's wait time is stored by the pull as its time-out and read by the
 * cache factory as its weight: one value under both names.
 */
public class AdSdkConfig {
    private static final Map<Context, AdSdkConfig> INSTANCES = new WeakHashMap<Context, AdSdkConfig>();
    private final Context context;
    private final SharedPreferences prefs;
    private final Set<String> requesting = new HashSet<String>();

    private AdSdkConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("du_ad_config", Context.MODE_PRIVATE);
    }

    /** One per application. */
    public static synchronized AdSdkConfig getInstance(Context context) {
        Context app = context.getApplicationContext();
        AdSdkConfig instance = INSTANCES.get(app);
        if (instance == null) {
            instance = new AdSdkConfig(app);
            INSTANCES.put(app, instance);
        }
        return instance;
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    // ---- network wait times per sid ("wt" of the strategy), 2000 ms until pulled

    private void setWait(String network, int sid, int ms) {
        put("wt_" + network + "_" + sid, ms);
    }

    private int getWait(String network, int sid) {
        return prefs.getInt("wt_" + network + "_" + sid, 2000);
    }

    public void setDownloadTimeout(int sid, int ms) { setWait("download", sid, ms); }
    public void setFacebookTimeout(int sid, int ms) { setWait("facebook", sid, ms); }
    public void setInmobiTimeout(int sid, int ms) { setWait("inmobi", sid, ms); }
    public void setOnlineTimeout(int sid, int ms) { setWait("online", sid, ms); }
    public void setAdmobTimeout(int sid, int ms) { setWait("admob", sid, ms); }
    public void setDlhTimeout(int sid, int ms) { setWait("dlh", sid, ms); }
    public void setAdmob1Timeout(int sid, int ms) { setWait("admob1", sid, ms); }
    public void setMopubTimeout(int sid, int ms) { setWait("mopub", sid, ms); }
    public void setBuzzTimeout(int sid, int ms) { setWait("buzz", sid, ms); }
    public void setTaboolaTimeout(int sid, int ms) { setWait("taboola", sid, ms); }
    public void setTbwTimeout(int sid, int ms) { setWait("tbw", sid, ms); }
    public void setMopubBTimeout(int sid, int ms) { setWait("mopubb", sid, ms); }
    public void setDurtbTimeout(int sid, int ms) { setWait("durtb", sid, ms); }
    public void setAdmobBTimeout(int sid, int ms) { setWait("admobb", sid, ms); }
    public void setAvocTimeout(int sid, int ms) { setWait("avoc", sid, ms); }
    public void setFacebook1Timeout(int sid, int ms) { setWait("facebook1", sid, ms); }
    public void setCmbrandTimeout(int sid, int ms) { setWait("cmbrand", sid, ms); }
    public void setAdxTimeout(int sid, int ms) { setWait("adx", sid, ms); }
    public void setI2wbTimeout(int sid, int ms) { setWait("i2wb", sid, ms); }
    public void setAdmobIsTimeout(int sid, int ms) { setWait("admobis", sid, ms); }
    public void setOguryTimeout(int sid, int ms) { setWait("ogury", sid, ms); }
    public void setFbisTimeout(int sid, int ms) { setWait("fbis", sid, ms); }
    public void setAppnextSdkTimeout(int sid, int ms) { setWait("appnextsdk", sid, ms); }

    public int getDownloadWeight(int sid) { return getWait("download", sid); }
    public int getFacebookWeight(int sid) { return getWait("facebook", sid); }
    public int getInmobiWeight(int sid) { return getWait("inmobi", sid); }
    public int getOnlineWeight(int sid) { return getWait("online", sid); }
    public int getAdmobWeight(int sid) { return getWait("admob", sid); }
    public int getDlhWeight(int sid) { return getWait("dlh", sid); }
    public int getAdmob1Weight(int sid) { return getWait("admob1", sid); }
    public int getMopubWeight(int sid) { return getWait("mopub", sid); }
    public int getBuzzWeight(int sid) { return getWait("buzz", sid); }
    public int getTaboolaWeight(int sid) { return getWait("taboola", sid); }
    public int getTbwWeight(int sid) { return getWait("tbw", sid); }
    public int getMopubBannerWeight(int sid) { return getWait("mopubb", sid); }
    public int getDuRtbWeight(int sid) { return getWait("durtb", sid); }
    public int getAdmobBannerWeight(Context context, int sid) { return getWait("admobb", sid); }
    public static int getAvocWeight(Context context, int sid) { return getInstance(context).getWait("avoc", sid); }
    public int getFacebookOneWeight(int sid) { return getWait("facebook1", sid); }
    public int getCmBrandWeight(int sid) { return getWait("cmbrand", sid); }
    public int getAdxWeight(int sid) { return getWait("adx", sid); }
    public int getI2wbWeight(int sid) { return getWait("i2wb", sid); }
    public int getAdmobIsWeight(int sid) { return getWait("admobis", sid); }
    public int getOguryWeight(int sid) { return getWait("ogury", sid); }
    public int getFbIsWeight(int sid) { return getWait("fbis", sid); }
    public int getAppnextWeight(int sid) { return getWait("appnextsdk", sid); }

    /** How long an I2W banner stays valid (the strategy's i2wbct, minutes; one hour until pulled). */
    public long getCacheTime() { return prefs.getInt("i2wbct", 60) * 60 * 1000L; }

    /** How long a single-source (download) load of sid waits. */
    public long getCacheTime(int sid) { return getDownloadWeight(sid); }

    /** The networks of sid joined by '#', highest priority first; null until pulled. */
    public void setPriority(int sid, String priority) { put("priority_" + sid, priority); }
    public String getPriority(int sid) { return prefs.getString("priority_" + sid, null); }

    // ---- strategy pull

    /** Report level of the behaviour stats: the strategy's logPriority. */
    public void setLogPriority(int level) { put("logPriority", level); }
    public int getReportLevel() { return prefs.getInt("logPriority", 1); }

    public void setPrioTime(int minutes) { put("prioTime", minutes); }
    public long getPrioTimeMillis() { return prefs.getInt("prioTime", 60) * 60 * 1000L; }
    /** The strategy pull interval. */
    public long getRequestInterval() { return getPrioTimeMillis(); }
    public long getLastRequestTime() { return prefs.getLong("lastRequestTime", 0); }
    public int getRequestTimeout() { return 15000; }

    /** Called with each answer of the strategy server: the time of the last pull. */
    public void setResponseHeaders(Map<String, List<String>> headers) {
        put("lastRequestTime", System.currentTimeMillis());
    }
    /** Drops the ads the SDK stored for later (AdCacheWriter). */
    public void clearCache() { AdCacheWriter.clear(context); }
    /** Forgets the pull times, after the clock went back. */
    public void reset() { prefs.edit().remove("lastRequestTime").remove("tcppLastTime").apply(); }

    public void setTtsCacheTime(long ms) { put("ttsCacheTime", ms); }
    public void setInmobiId(String id) { put("inmobiId", id); }
    public void setTcppTctp(int v) { put("tcppTctp", v); }
    public void setTcppCacheTime(int v) { put("tcppCacheTime", v); }
    public void setMbct(int v) { put("mbct", v); }
    public void setI2wbct(int v) { put("i2wbct", v); }
    public void setFbct(int v) { put("fbct", v); }
    public void setPk(String pk) { put("pk", pk); }
    public String getPk() { return prefs.getString("pk", ""); }
    public void setLocation(String location) { put("location", location); }
    public void setSus(boolean v) { put("isSus", v); }
    public void setAllowC(boolean v) { put("isAllowC", v); }
    public void setAllowT(boolean v) { put("isAllowT", v); }
    public void setAllowS(boolean v) { put("isAllowS", v); }
    public void setItwd(boolean v) { put("itwd", v); }
    public void setPriorityBrowsers(String v) { put("priorityBrowsers", v); }
    /** The click-url rules ("exg"). */
    public void setExg(String exg) { put("exg", exg); }
    public String getConfigValue() { return prefs.getString("exg", ""); }
    public void setTpsOne(boolean v) { put("tps1", v); }
    public void setTpsTwo(boolean v) { put("tps2", v); }
    public void setTpsThree(boolean v) { put("tps3", v); }
    public void setTpsFour(boolean v) { put("tps4", v); }
    public void setFbfi(String v) { put("fbfi", v); }
    public void setFbc(int v) { put("fbc", v); }
    public void setItwdp(boolean v) { put("itwdp", v); }
    public void setAnalysisSwitch(int v) { put("analysisSwitch", v); }
    public void setGpSwitch(int v) { put("gpSwitch", v); }

    /** Whether the clicked ad's title and image are reported too (the strategy's analysisSwitch). */
    public boolean isAdInfoReportEnabled() { return prefs.getInt("analysisSwitch", 1) > 0; }

    /**
     * Whether a cache refills after an ad was taken from it. Neither the strategy nor the host's
     * config carries this switch, so it is always on; the caches ask it under their own names.
     */
    public boolean isAutoRefresh() { return true; }
    public boolean shouldRefreshOnFetch() { return isAutoRefresh(); }
    public boolean isAutoLoadEnabled() { return isAutoRefresh(); }
    public boolean isBuzzAutoReload() { return isAutoRefresh(); }
    public boolean isRefreshEnabled() { return isAutoRefresh(); }
    public boolean isPreloadEnabled() { return isAutoRefresh(); }
    public boolean q() { return isAutoRefresh(); }

    /** How long a MoPub or DuRTB banner stays valid (the strategy's mbct, minutes; one hour until pulled). */
    public long getValidDuration() { return prefs.getInt("mbct", 60) * 60 * 1000L; }

    /** Content urls for the admob requests of sid; none are configured. */
    public String getContentUrl(int sid) { return prefs.getString("contentUrl_" + sid, null); }
    public String getAdxContentUrl(int sid) { return prefs.getString("adxContentUrl_" + sid, null); }

    // ---- tcpp (the timed pull of the download ads)

    public void setTcppPullTime(int minutes) { put("tcppPullTime", minutes); }
    /** The tcpp pull interval, 0 when off. */
    public long getTcppNativeWall() { return prefs.getInt("tcppPullTime", 0) * 60 * 1000L; }
    public long getTcppLastTime() { return prefs.getLong("tcppLastTime", 0); }
    public void markTcppWall() { put("tcppLastTime", System.currentTimeMillis()); }
    public int getTcppSid() { return AdConfigManager.getInstance(context).getTcppSid(); }

    // ---- requests of one url, one at a time

    /** False while a request with this key is in flight; otherwise marks it in flight. */
    public synchronized boolean tryStartRequest(String key) {
        return requesting.add(key);
    }

    public synchronized void finishRequest(String key) {
        requesting.remove(key);
    }
}
