package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored state of the scenery feature (show counts and times, the scene ad cache and its request
 * times, connected Wi-Fi networks, the period task restart) and its settings, read from
 * assets/scenery_config.json.
 */
public class SceneUtils {
    private static final String PREFS = "scenery_prefs";
    private static final String CONFIG_FILE = "scenery_config.json";
    private static JSONObject config;

    /** The logic class of each scene name. */
    private static final Map<String, Class<? extends AbstractScene>> sceneClasses = new LinkedHashMap<String, Class<? extends AbstractScene>>();
    static {
        sceneClasses.put("scenery_battery_sharpdec", BatterySharpDecScene.class);
        sceneClasses.put("scenery_charge", ChargeScene.class);
        sceneClasses.put("scenery_memoryusage", MemoryUsageScene.class);
        sceneClasses.put("scenery_netsafe", NetsafeScene.class);
        sceneClasses.put("scenery_phonetemperture", PhoneTempScene.class);
        sceneClasses.put("scenery_take_photo", TakenPhotoScene.class);
        sceneClasses.put("scenery_uninstall", UninstallAppScene.class);
        sceneClasses.put("scenery_install", InstallScene.class);
        sceneClasses.put("scenery_disk_usage", DiskUsageScene.class);
        sceneClasses.put("scenery_switch_app", SwitchAppScene.class);
        sceneClasses.put("scenery_flashlight", FlashlightScene.class);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static synchronized JSONObject getConfig(Context context) {
        if (config == null) {
            config = new JSONObject();
            InputStream in = null;
            try {
                in = context.getAssets().open(CONFIG_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                config = new JSONObject(out.toString("UTF-8"));
            } catch (IOException e) {
                Logger.w("ShellScene", "no scenery config: " + e);
            } catch (JSONException e) {
                Logger.w("ShellScene", "bad scenery config: " + e);
            } finally {
                MemoryUsage.closeQuietly(in);
            }
        }
        return config;
    }

    private static JSONObject getSceneConfig(Context context, String name) {
        JSONObject scenes = getConfig(context).optJSONObject("scenes");
        return scenes == null ? null : scenes.optJSONObject(name);
    }

    /**
     * Creates the configured scenes, each with the settings of its entry in the config.
     */
    public static Map<String, AbstractScene> loadScenes(Context context) {
        Map<String, AbstractScene> scenes = new LinkedHashMap<String, AbstractScene>();
        JSONObject all = getConfig(context).optJSONObject("scenes");
        if (all == null) {
            return scenes;
        }
        Gson gson = new Gson();
        Iterator<String> names = all.keys();
        while (names.hasNext()) {
            String name = names.next();
            Class<? extends AbstractScene> cls = sceneClasses.get(name);
            if (cls != null) {
                scenes.put(name, gson.fromJson(all.optJSONObject(name).toString(), cls));
            }
        }
        return scenes;
    }

    public static boolean isAdShowEnabled(Context context, String name) {
        JSONObject scene = getSceneConfig(context, name);
        return scene != null && scene.optBoolean("ad_show", false);
    }

    /** Most scenery dialogs of all scenes together. */
    public static int getTotalConfig(Context context) {
        return getConfig(context).optInt("total_show_num", 0);
    }

    /** Most dialogs of the given scene. */
    public static int getSingleConfig(Context context, String name) {
        AbstractScene scene = SceneryRegistry.getInstance().getScene(name);
        return scene == null ? 0 : scene.getTotalShowNum();
    }

    public static long getProtectHours(Context context) {
        return getConfig(context).optLong("protect_hours", 6);
    }

    public static int getShowCount(Context context, String name) {
        return prefs(context).getInt("show_count_" + name, 0);
    }

    public static void setShowCount(Context context, String name, int count) {
        prefs(context).edit().putInt("show_count_" + name, count).apply();
    }

    /** Dialogs shown so far by all scenes together. */
    public static int getTotalShowCount(Context context) {
        int total = 0;
        for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
            if (e.getKey().startsWith("show_count_") && e.getValue() instanceof Integer) {
                total += (Integer) e.getValue();
            }
        }
        return total;
    }

    public static long getShowTime(Context context, String name) {
        return prefs(context).getLong("show_time_" + name, 0);
    }

    public static void setShowTime(Context context, String name, long time) {
        prefs(context).edit().putLong("show_time_" + name, time).apply();
    }

    public static String getAdCache(Context context) {
        return prefs(context).getString("ad_cache", null);
    }

    public static void setAdCache(Context context, String ads) {
        prefs(context).edit().putString("ad_cache", ads).putLong("ad_success_time", System.currentTimeMillis()).apply();
    }

    public static long getLastSuccessTime(Context context) {
        return prefs(context).getLong("ad_success_time", 0);
    }

    public static long getLastAdRequestTime(Context context) {
        return prefs(context).getLong("ad_request_time", 0);
    }

    public static void setLastAdRequestTime(Context context, long time) {
        prefs(context).edit().putLong("ad_request_time", time).apply();
    }

    public static long getErrorRequestTime(Context context) {
        return prefs(context).getLong("ad_error_time", 0);
    }

    public static void setErrorRequestTime(Context context, long time) {
        prefs(context).edit().putLong("ad_error_time", time).apply();
    }

    /** Wi-Fi networks connected before, comma separated. */
    public static String getConnectedSsids(Context context) {
        return prefs(context).getString("connected_ssids", "");
    }

    public static void addConnectedSsid(Context context, String ssid) {
        String list = getConnectedSsids(context);
        if (TextUtils.isEmpty(ssid) || ("," + list + ",").contains("," + ssid + ",")) {
            return;
        }
        prefs(context).edit().putString("connected_ssids", TextUtils.isEmpty(list) ? ssid : list + "," + ssid).apply();
    }

    public static long getPeriodTaskRestartTime(Context context) {
        return prefs(context).getLong("period_restart_time", 0);
    }

    public static void setPeriodTaskRestartTime(Context context, long time) {
        prefs(context).edit().putLong("period_restart_time", time).apply();
    }

    /** Used storage and the time it was measured, the base the disk usage scene compares with. */
    public static long[] getDiskUsageBase(Context context) {
        return new long[] {prefs(context).getLong("disk_base_size", -1), prefs(context).getLong("disk_base_time", 0)};
    }

    public static void setDiskUsageBase(Context context, long size, long time) {
        prefs(context).edit().putLong("disk_base_size", size).putLong("disk_base_time", time).apply();
    }
}
