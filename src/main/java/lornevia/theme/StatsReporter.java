/*
 * Static front for StatsManager that turns app events into stats calls. Simple events are wrapped
 * in small JSON objects with an action field and sent through reportEvent. JSON payloads go
 * through reportData and single values through reportValue, and most calls also log the key.
 * Methods without a context use a manager fetched once from the ThemeApplication singleton when
 * the class loads, so that singleton must exist before first use.
 */
package lornevia.theme;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {

    private static String TAG = "IME_StatsReportHelper";

    /**
     * Bound at class load. Methods given a context fetch a manager for that context instead.
     */
    private static final StatsManager statsManager = StatsManager.getInstance(ThemeApplication.getInstance());

    private static void reportStart() {
        Logger.debugTagged(TAG, "report goldenchristmas start()");
        statsManager.reportStart();

    }

    public static void reportAlive() {
        Logger.debugTagged(TAG, "report goldenchristmas alive()");
        statsManager.reportAlive();
    }

    /**
     * Unlike reportAlive, this asks StatsManager for the instance tied to the given context.
     */
    public static void reportAliveFor(Context context) {
        StatsManager.getInstance(context).reportAlive();
        Logger.debugTagged(TAG, "report goldenchristmas alive()");
    }

    public static void reportValue(String packageName, String key, Number number) {
        // Passes the number on unchanged; reportActivity always sends 1.
        statsManager.reportValue(packageName, key, number);
        Logger.debugTagged(TAG, "key: " + packageName + ", value: " + key);
    }

    public static void reportEvent(Context context, String key, JSONObject object) {
        Logger.infoTagged(TAG, "report event, key: " + key + ", data: " + object);
        StatsManager.getInstance(context).reportEvent(key, 0, object);
    }

    public static void reportShow(String key, String module) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "show");
            // On Android, putting a null module removes the key, so the event is sent with only
            // the action.
            jsonObject.put("module", module);
            reportEvent(ThemeApplication.getInstance(), key, jsonObject);
        } catch (JSONException e) {
            // A JSON failure is only logged at debug level, and the event is dropped.
            Logger.debugTagged(TAG, e.getMessage());
        }
    }

    public static void reportResume(String key) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "resume");
            reportEvent(ThemeApplication.getInstance(), key, jsonObject);
        } catch (JSONException e) {
            Logger.debugTagged(TAG, e.getMessage());
        }
    }

    public static void reportJson(String key, JSONObject json) {
        Logger.debugTagged(TAG, "key: " + key + ", json: " + json.toString());
        // Every reportData call in this class except the install referrer one passes these same
        // fixed arguments.
        statsManager.reportData(key, 0, 1, 4, json);
    }

    public static void reportActivity(int index) {
        String name = null;
        // Indices 1 to 6 map to act1 to act6. Any other index leaves name null.
        switch (index) {
            case 1:
                name = "act1";
                break;
            case 2:
                name = "act2";
                break;
            case 3:
                name = "act3";
                break;
            case 4:
                name = "act4";
                break;
            case 5:
                name = "act5";
                break;
            case 6:
                name = "act6";
                break;
        }
        // Any index below 6, including 0 or negatives, also reports a start. E.g. 3 gives
        // reportStart then reportValue(class, act3, 1), while 6 reports only the value.
        if (index < 6) {
            reportStart();
        }

        reportValue("class", name, 1);
    }

    /**
     * Reports the referrer together with the current time and the time since first install, taken
     * from the package manager's first install time.
     */
    public static void reportInstallReferrer(Context context, String referrer) {
        StatsManager statsManager = StatsManager.getInstance(context);
        PackageManager pm = context.getPackageManager();

        // Stays -1 if the lookup fails, so the time since install becomes the current time plus
        // one.
        long firstInstallTime = -1;
        long currentTime = System.currentTimeMillis();
        try {
            firstInstallTime = pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("r", referrer);
            jsonObject.put("r_t", currentTime);
            jsonObject.put("r_t_d", currentTime - firstInstallTime);
            statsManager.reportData("install_referrer", 0, 0, 4, jsonObject);
            Logger.debugTagged(TAG, "key: " + "install_referrer" + "data:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //埋点 action module
    public static void reportClick(Context context, String key, String module) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "click");
            jsonObject.put("module", module);
            reportEvent(context, key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //埋点 action pkg
    public static void reportInstall(Context context, String key, String packageName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "install");
            jsonObject.put("pkg", packageName);
            reportEvent(context, key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //渠道
    public static void reportChannel(String key, String action, String pid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            jsonObject.put("channel", pid);
            // Goes through reportJson, so it uses the shared static manager rather than a context.
            reportJson(key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //普通 info
    public static void reportInfo(Context context, String key, String info) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("info", info);
            reportJson(key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
