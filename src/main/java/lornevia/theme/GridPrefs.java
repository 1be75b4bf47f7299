package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import com.dl.shell.common.download.AdData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The grid's stored state: pull times per grid id, the ad clicked last on each page (for install
 * attribution), shown counts, desktop shortcuts, and the home-scene (inner pop) limits and
 * counters. The home-scene settings have no remote source here, so their defaults apply.
 */
public class GridPrefs {
    private static final String NAME = "shell_grid_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // ---- pulls ----

    public static long getPullSuccessTime(Context context, int sid) {
        return prefs(context).getLong("pull_success_time_" + sid, 0L);
    }

    public static void setPullSuccessTime(Context context, int sid, long time) {
        prefs(context).edit().putLong("pull_success_time_" + sid, time).apply();
    }

    public static void setPullClientTime(Context context, int sid, long time) {
        prefs(context).edit().putLong("pull_client_time_" + sid, time).apply();
    }

    public static void setPullFailTime(Context context, int sid, long time) {
        prefs(context).edit().putLong("pull_fail_time_" + sid, time).apply();
    }

    /** Ad list stored by versions before the cache database; only read. */
    public static String getCloudAddata(Context context, int sid) {
        return prefs(context).getString("cloud_addata_" + sid, null);
    }

    /** The grid's remote switches and times (RemoteConfig parses it); empty gives the defaults. */
    public static String getDataPipe(Context context) {
        return prefs(context).getString("data_pipe", "");
    }

    /** Kept by GridConfigHandler when the grid's data pipe answers. */
    public static void setDataPipe(Context context, String dataPipe) {
        prefs(context).edit().putString("data_pipe", dataPipe).apply();
    }

    /** When the app was first installed. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    // ---- shown counts ----

    public static void setAlreadyShowCount(Context context, int sid, String pkg, int count) {
        prefs(context).edit().putInt("show_count_" + sid + "_" + pkg, count).apply();
    }

    public static int getAlreadyShowCount(Context context, int sid, String pkg) {
        return prefs(context).getInt("show_count_" + sid + "_" + pkg, 0);
    }

    // ---- the ad clicked last on a page ("grid_icon", "pop_page", "recommend_page") ----

    /** Keeps the ad, the shown case (sourceType) and the click time for the page. */
    public static void saveAddata(Context context, String sourceType, AdData adData, String page) {
        Parcel parcel = Parcel.obtain();
        adData.writeToParcel(parcel, 0);
        String data = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        parcel.recycle();
        prefs(context).edit().putString("addata_" + page, data)
                .putString("source_type_" + page, sourceType)
                .putLong("click_time_" + page, System.currentTimeMillis()).apply();
    }

    public static AdData getAddata(Context context, String page) {
        String data = prefs(context).getString("addata_" + page, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        AdData adData = AdData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return adData;
    }

    public static String getSourceType(Context context, String page) {
        return prefs(context).getString("source_type_" + page, null);
    }

    public static long getRecommendClickTime(Context context, String page) {
        return prefs(context).getLong("click_time_" + page, 0L);
    }

    // ---- the special grid entry and desktop shortcuts ----

    public static String getSpecialEntry(Context context) {
        return prefs(context).getString("special_entry", "");
    }

    public static long getSpecialClickTime(Context context) {
        return prefs(context).getLong("special_click_time", 0L);
    }

    public static void saveSpecialEntry(Context context, String entry, long clickTime) {
        prefs(context).edit().putString("special_entry", entry).putLong("special_click_time", clickTime).apply();
    }

    /** Shortcuts made for recommended apps, by package. */
    public static Map<String, NotifyTask> getShortcutMap(Context context) {
        Map<String, NotifyTask> map = new HashMap<>();
        try {
            JSONObject all = new JSONObject(prefs(context).getString("shortcut_map", "{}"));
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                String pkg = it.next();
                JSONObject o = all.getJSONObject(pkg);
                NotifyTask task = new NotifyTask();
                task.packageName = pkg;
                task.appName = o.optString("appName");
                task.imageUrl = o.optString("imageUrl");
                task.appUrl = o.optString("appUrl");
                map.put(pkg, task);
            }
        } catch (JSONException e) {
            Logger.d("SDKGrid", "bad shortcut map: " + e);
        }
        return map;
    }

    public static void saveShortcut(Context context, NotifyTask task) {
        try {
            JSONObject all = new JSONObject(prefs(context).getString("shortcut_map", "{}"));
            all.put(task.packageName, new JSONObject().put("appName", task.appName)
                    .put("imageUrl", task.imageUrl).put("appUrl", task.appUrl));
            prefs(context).edit().putString("shortcut_map", all.toString()).apply();
        } catch (JSONException e) {
            Logger.d("SDKGrid", "bad shortcut map: " + e);
        }
    }

    // ---- home scene (inner pop): switches and limits for organic and other users ----

    public static long getFsUserDivTime(Context context) {
        return prefs(context).getLong("fs_user_div_time", 0L);
    }

    public static boolean getInnerSwitch(Context context) {
        return prefs(context).getBoolean("inner_switch", true);
    }

    public static boolean getInnerOrgSwitch(Context context) {
        return prefs(context).getBoolean("inner_org_switch", true);
    }

    public static boolean getInnerNewSwitch(Context context) {
        return prefs(context).getBoolean("inner_new_switch", true);
    }

    public static boolean getInnerNewOrgSwitch(Context context) {
        return prefs(context).getBoolean("inner_new_org_switch", true);
    }

    /** Hours after install before the first home scene. */
    public static int getInnerProTime(Context context) {
        return prefs(context).getInt("inner_pro_time", 0);
    }

    public static int getInnerOrgProTime(Context context) {
        return prefs(context).getInt("inner_org_pro_time", 0);
    }

    /** Home scenes a day. */
    public static int getInnerShowLimit(Context context) {
        return prefs(context).getInt("inner_show_limit", 3);
    }

    public static int getInnerOrgShowLimit(Context context) {
        return prefs(context).getInt("inner_org_show_limit", 3);
    }

    /** Minutes between two home scenes. */
    public static int getInnerIntervalMinute(Context context) {
        return prefs(context).getInt("inner_interval_minute", 30);
    }

    public static int getInnerOrgIntervalMinute(Context context) {
        return prefs(context).getInt("inner_org_interval_minute", 30);
    }

    public static long getInnerPopBegin(Context context) {
        return prefs(context).getLong("inner_pop_begin", 0L);
    }

    public static void recordInnerPopBegin(Context context) {
        prefs(context).edit().putLong("inner_pop_begin", System.currentTimeMillis()).apply();
    }

    public static int getInnerShowCount(Context context) {
        return prefs(context).getInt("inner_show_count", 0);
    }

    public static void setInnerShowCount(Context context, int count) {
        prefs(context).edit().putInt("inner_show_count", count).apply();
    }

    public static long getInnerShowTime(Context context) {
        return prefs(context).getLong("inner_show_time", 0L);
    }

    public static void recordInnerShowTime(Context context) {
        prefs(context).edit().putLong("inner_show_time", System.currentTimeMillis()).apply();
    }
}
