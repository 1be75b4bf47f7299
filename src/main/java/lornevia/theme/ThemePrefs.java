/*
 * Stores app-wide settings in two places: the private global_config file, opened once when the
 * class loads, and the default shared preferences for a few flags. It tracks install and upgrade
 * against version 295 and keeps the referrer, cached recommendations and named timestamps. Per-day
 * ad show counters live as one JSON string, stamped with today's date on each save and read back
 * as empty once the date differs.
 */
package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemePrefs {

    /**
     * Opened at class load from the ThemeApplication singleton, so that singleton must exist
     * before any method here runs.
     */
    private static SharedPreferences globalConfig = ThemeApplication.getInstance().getSharedPreferences("global_config", Context.MODE_PRIVATE);

    /**
     * Reads the default shared preferences, a different file from globalConfig.
     */
    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static void ensureInit(Context context) {
    }

    public static boolean getDefaultFlag(Context context, boolean defaultValue) {
        ensureInit(context);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.cyrilor.funnykeyboard", defaultValue);
    }

    public static long getInstallTime() {
        return globalConfig.getLong("key_install_time", 0L);
    }

    public static boolean checkVersionUpdate() {
        // -1 marks a first run with no stored version.
        int curPkgVer = globalConfig.getInt("key_cur_pkg_ver", -1);
        boolean versionUpdated = false;

        // Three outcomes. With no stored version, it runs onFirstInstall and saves 295 and the
        // install time. With, e.g., stored 290, it runs onVersionUpgrade(290), saves 295 and keeps
        // 290 as the old version. With 295 or higher it changes nothing and returns false.
        if (curPkgVer < 295) {
            if (curPkgVer == -1) {
                onFirstInstall();
                SharedPreferences.Editor editor = globalConfig.edit();
                editor.putInt("key_cur_pkg_ver", 295);
                editor.putLong("key_install_time", System.currentTimeMillis());
                editor.apply();
            } else {
                onVersionUpgrade(curPkgVer);
                SharedPreferences.Editor editor = globalConfig.edit();
                editor.putInt("key_cur_pkg_ver", 295);
                editor.putInt("key_old_pkg_ver", curPkgVer);
                editor.putLong("key_update_time", System.currentTimeMillis());
                editor.apply();
            }
            versionUpdated = true;
        }

        return versionUpdated;
    }

    private static void onFirstInstall() {
    }

    private static void onVersionUpgrade(int oldVerCode) {
    }

    public static void setReferrer(String referrer) {
        globalConfig.edit().putString("key_referrer", referrer).apply();
    }

    public static String getReferrer() {
        return globalConfig.getString("key_referrer", null);
    }

    public static void setOrganicUser(Context context, boolean isOrganicUser) {
        ThemePrefs.putBoolean2(context, "is_organic_user", isOrganicUser);
    }

    public static boolean isOrganicUser(Context context) {
        // An unset flag counts as organic.
        return ThemePrefs.getBoolean2(context, "is_organic_user", true);
    }

    public static void setRecommendThemeCache(String query) {
        globalConfig.edit().putString("key_recomend_theme_cache", query).apply();
    }

    public static String getRecommendThemeCache() {
        return globalConfig.getString("key_recomend_theme_cache", null);
    }

    /**
     * record timestamp：
     */
    public static void recordTimeStamp(String key) {
        globalConfig.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /**
     * get timestamp
     */
    public static Long getTimeStampByKey(String key) {
        // Returns -1, boxed as a Long, for a key never recorded.
        return globalConfig.getLong(key, -1);
    }

    //record recall click time
    public static void recordRecallClick(String type) {
        // The type is appended to the key with no separator, e.g. type push gives
        // recall_click_time_stamppush.
        globalConfig.edit().putLong("recall_click_time_stamp"+ type, System.currentTimeMillis()).apply();
    }

    public static Long getRecallClickTime(String type) {
        return globalConfig.getLong("recall_click_time_stamp"+type, -1);
    }

    public static String getAdSids() {
        // Falls back to the built-in AdConfig.configJson when nothing is stored.
        return globalConfig.getString("ad_sids", AdConfig.configJson);
    }

    public static void setInterstitialAdShowCount(int count) {
        try {
            // Read, change, save. The whole JSON is rewritten, so a save also carries the other
            // two counters, and resets them if the stored date was not today.
            JSONObject obj = loadAdConfig();
            obj.put("interstitial_ad_show_count", count);
            saveAdConfig(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setInstallPageAdShowCount(int count) {
        try {
            JSONObject obj = loadAdConfig();
            obj.put("install_page_ad_show_count", count);
            saveAdConfig(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setInstallResumeAdShowCount(int count) {
        try {
            JSONObject obj = loadAdConfig();
            obj.put("install_resume_ad_show_count", count);
            saveAdConfig(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getInterstitialAdShowCount() {
        JSONObject obj = loadAdConfig();
        // Returns 0 when the counter is missing or the stored counters are from another day.
        return obj.optInt("interstitial_ad_show_count", 0);
    }

    public static int getInstallPageAdShowCount() {
        JSONObject obj = loadAdConfig();
        return obj.optInt("install_page_ad_show_count", 0);
    }

    public static int getInstallResumeAdShowCount() {
        JSONObject obj = loadAdConfig();
        return obj.optInt("install_resume_ad_show_count", 0);
    }

    private static JSONObject parseAdConfig(String json) {
        JSONObject jsonObject;
        try {
            String date = todayDate();
            jsonObject = new JSONObject(json);
            // A missing date defaults to today, so undated JSON is kept.
            String configDate = jsonObject.optString(adShowDateKey, date);
            // Counters from any other day are discarded, which gives the daily reset. E.g. a
            // stored count of 3 dated yesterday reads back as 0.
            if (!date.equals(configDate)) {
                jsonObject = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable JSON is treated as having no counters.
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    private static JSONObject loadAdConfig() {
        // The default {} parses to an object with no date, which counts as today.
        String json = globalConfig.getString(adShowCountKey, "{}");
        return parseAdConfig(json);
    }

    private static String todayDate() {
        // Uses the device's default time zone, so the day rolls over at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String adShowCountKey = "ad_show_count";
    private static String adShowDateKey = "ad_show_date";
    private static void saveAdConfig(JSONObject obj) {
        try {
            String date = todayDate();
            // Every save stamps today's date, which parseAdConfig checks on the next load.
            obj.put(adShowDateKey, date);//set date for ad show count

            String json = obj.toString();
            Logger.debugTagged("ThemePreferences", "ad show count config: " + json);
            globalConfig.edit().putString(adShowCountKey, json).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
