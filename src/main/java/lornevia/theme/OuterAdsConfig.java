package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Remote settings of the outer ads (splash ad, splash grid, notification ad, cards), kept in one
 * private preferences file. loadPlacement reads the JSON payload of the outer-ads data pipe and
 * writes every key; a key missing from the payload goes back to its default, which every getter
 * shares with the parser. Times are in hours unless named otherwise.
 */
public class OuterAdsConfig {
    private static final String TAG = "AdConfig3";
    private static final String PREF_NAME = "outer_ads_config";

    private static final String SPLASH_ENABLE = "sp_enable";
    private static final String SPLASH_TIMEOUT = "sp_timeout";
    private static final String AD_SWITCH = "sp_sw";
    private static final String AD_PRO_TIME = "sp_pro_time";
    private static final String AD_SHOW_LIMIT = "sp_show_limit";
    private static final String AD_PRIORITY = "sp_priority";
    private static final String GRID_SWITCH = "grid_sw";
    private static final String GRID_ORG_SWITCH = "grid_org_sw";
    private static final String GRID_PRO_TIME = "grid_pro_time";
    private static final String GRID_ORG_PRO_TIME = "grid_org_pro_time";
    private static final String GRID_SHOW_LIMIT = "grid_show_limit";
    private static final String GRID_INTERVAL = "grid_interval";
    private static final String GRID_PRIORITY = "grid_priority";
    private static final String GRID_BADGE = "grid_badge";
    private static final String NO_SWITCH = "no_sw";
    private static final String NO_ORG_SWITCH = "no_org_sw";
    private static final String NO_PRO_TIME = "no_pro_time";
    private static final String NO_ORG_PRO_TIME = "no_org_pro_time";
    private static final String NO_SHOW_LIMIT = "no_show_limit";
    private static final String NO_ORG_SHOW_LIMIT = "no_org_show_limit";
    private static final String NO_INTERVAL = "no_interval";
    private static final String NO_ORG_INTERVAL = "no_org_interval";
    private static final String REGISTER_VIEW_ONLY = "register_view_only";
    private static final String FS_SHOW_LIMIT = "fs_show_limit";

    private static final long DEF_SPLASH_TIMEOUT = 3000L;
    private static final int DEF_AD_SHOW_LIMIT = 3;
    private static final int DEF_AD_PRIORITY = 2;
    private static final int DEF_GRID_SHOW_LIMIT = 1;
    private static final int DEF_GRID_INTERVAL = 12;
    private static final int DEF_GRID_PRIORITY = 1;
    private static final int DEF_NO_SHOW_LIMIT = 2;
    private static final int DEF_NO_INTERVAL = 6;
    private static final int DEF_FS_SHOW_LIMIT = 2;

    private final SharedPreferences prefs;

    private OuterAdsConfig(Context context) {
        prefs = prefs(context);
    }

    /**
     * A view of the stored settings; every instance reads the same preferences file.
     */
    public static OuterAdsConfig getInstance(Context context) {
        return new OuterAdsConfig(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void loadPlacement(Context context, String json) {
        loadPlacement(context, json, false);
    }

    /**
     * Both outer-ads pipes carry the same payload; the theme-manager pipe passes force, which
     * stores it the same way. A payload that is not JSON is only logged and changes nothing.
     */
    public static void loadPlacement(Context context, String json, boolean force) {
        try {
            JSONObject o = new JSONObject(json);
            prefs(context).edit()
                    .putBoolean(SPLASH_ENABLE, o.optBoolean(SPLASH_ENABLE, true))
                    .putLong(SPLASH_TIMEOUT, o.optLong(SPLASH_TIMEOUT, DEF_SPLASH_TIMEOUT))
                    .putBoolean(AD_SWITCH, o.optBoolean(AD_SWITCH, true))
                    .putInt(AD_PRO_TIME, o.optInt(AD_PRO_TIME, 0))
                    .putInt(AD_SHOW_LIMIT, o.optInt(AD_SHOW_LIMIT, DEF_AD_SHOW_LIMIT))
                    .putInt(AD_PRIORITY, o.optInt(AD_PRIORITY, DEF_AD_PRIORITY))
                    .putBoolean(GRID_SWITCH, o.optBoolean(GRID_SWITCH, true))
                    .putBoolean(GRID_ORG_SWITCH, o.optBoolean(GRID_ORG_SWITCH, true))
                    .putInt(GRID_PRO_TIME, o.optInt(GRID_PRO_TIME, 0))
                    .putInt(GRID_ORG_PRO_TIME, o.optInt(GRID_ORG_PRO_TIME, 0))
                    .putInt(GRID_SHOW_LIMIT, o.optInt(GRID_SHOW_LIMIT, DEF_GRID_SHOW_LIMIT))
                    .putInt(GRID_INTERVAL, o.optInt(GRID_INTERVAL, DEF_GRID_INTERVAL))
                    .putInt(GRID_PRIORITY, o.optInt(GRID_PRIORITY, DEF_GRID_PRIORITY))
                    .putBoolean(GRID_BADGE, o.optBoolean(GRID_BADGE, true))
                    .putBoolean(NO_SWITCH, o.optBoolean(NO_SWITCH, true))
                    .putBoolean(NO_ORG_SWITCH, o.optBoolean(NO_ORG_SWITCH, true))
                    .putInt(NO_PRO_TIME, o.optInt(NO_PRO_TIME, 0))
                    .putInt(NO_ORG_PRO_TIME, o.optInt(NO_ORG_PRO_TIME, 0))
                    .putInt(NO_SHOW_LIMIT, o.optInt(NO_SHOW_LIMIT, DEF_NO_SHOW_LIMIT))
                    .putInt(NO_ORG_SHOW_LIMIT, o.optInt(NO_ORG_SHOW_LIMIT, DEF_NO_SHOW_LIMIT))
                    .putInt(NO_INTERVAL, o.optInt(NO_INTERVAL, DEF_NO_INTERVAL))
                    .putInt(NO_ORG_INTERVAL, o.optInt(NO_ORG_INTERVAL, DEF_NO_INTERVAL))
                    .putBoolean(REGISTER_VIEW_ONLY, o.optBoolean(REGISTER_VIEW_ONLY, false))
                    .putInt(FS_SHOW_LIMIT, o.optInt(FS_SHOW_LIMIT, DEF_FS_SHOW_LIMIT))
                    .commit();
        } catch (Exception e) {
            OuterAdsLog.logDebug(TAG, "parse outer ads config failed, json value : " + json);
        }
    }

    /**
     * Runs the notification ad scheduling after the given delay in milliseconds.
     */
    public static void schedule(final Context context, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationAdScheduler.getInstance().scheduleAd(context);
            }
        }, delay);
    }

    public static boolean isSplashEnabled(Context context) {
        return prefs(context).getBoolean(SPLASH_ENABLE, true);
    }

    /**
     * How long SplashActivity waits for the splash ad, in milliseconds.
     */
    public static long getSplashTimeout(Context context) {
        return prefs(context).getLong(SPLASH_TIMEOUT, DEF_SPLASH_TIMEOUT);
    }

    public static boolean isAdSwitchOn(Context context) {
        return prefs(context).getBoolean(AD_SWITCH, true);
    }

    public static int getAdProtectTime(Context context) {
        return prefs(context).getInt(AD_PRO_TIME, 0);
    }

    public static int getAdShowLimit(Context context) {
        return prefs(context).getInt(AD_SHOW_LIMIT, DEF_AD_SHOW_LIMIT);
    }

    public static boolean isNotificationSwitchOn(Context context, boolean isOrganic) {
        return prefs(context).getBoolean(isOrganic ? NO_ORG_SWITCH : NO_SWITCH, true);
    }

    public static int getNotificationProtectTime(Context context, boolean isOrganic) {
        return prefs(context).getInt(isOrganic ? NO_ORG_PRO_TIME : NO_PRO_TIME, 0);
    }

    public static int getNotificationShowLimit(Context context, boolean isOrganic) {
        return prefs(context).getInt(isOrganic ? NO_ORG_SHOW_LIMIT : NO_SHOW_LIMIT, DEF_NO_SHOW_LIMIT);
    }

    public static int getNotificationIntervalHours(Context context, boolean isOrganic) {
        return prefs(context).getInt(isOrganic ? NO_ORG_INTERVAL : NO_INTERVAL, DEF_NO_INTERVAL);
    }

    /**
     * True makes the full-screen card register itself as one clickable view.
     */
    public static boolean isRegisterViewOnly(Context context) {
        return prefs(context).getBoolean(REGISTER_VIEW_ONLY, false);
    }

    /**
     * How many full-screen outer ads a day may show.
     */
    public static int getFullscreenShowLimit(Context context) {
        return prefs(context).getInt(FS_SHOW_LIMIT, DEF_FS_SHOW_LIMIT);
    }

    public int getAdPriority() {
        return prefs.getInt(AD_PRIORITY, DEF_AD_PRIORITY);
    }

    public int getGridPriority() {
        return prefs.getInt(GRID_PRIORITY, DEF_GRID_PRIORITY);
    }

    public boolean isGridSwitchOn(boolean isOrganic) {
        return prefs.getBoolean(isOrganic ? GRID_ORG_SWITCH : GRID_SWITCH, true);
    }

    public int getGridProtectTime(boolean isOrganic) {
        return prefs.getInt(isOrganic ? GRID_ORG_PRO_TIME : GRID_PRO_TIME, 0);
    }

    public int getGridShowLimit() {
        return prefs.getInt(GRID_SHOW_LIMIT, DEF_GRID_SHOW_LIMIT);
    }

    public int getGridIntervalHours() {
        return prefs.getInt(GRID_INTERVAL, DEF_GRID_INTERVAL);
    }

    public boolean isBadgeVisible() {
        return prefs.getBoolean(GRID_BADGE, true);
    }
}
