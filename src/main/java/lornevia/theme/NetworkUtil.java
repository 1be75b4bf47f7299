/*
 * Static helpers that answer device questions from system services: connectivity, installed
 * packages, the top task, the connected Wi-Fi name and whether the switch-app scene is on. Each
 * method queries on demand and returns false or null when the service or data is missing. Only the
 * connectivity manager is kept between calls.
 */
package lornevia.theme;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

public class NetworkUtil {
    /**
     * Cached from the first context passed in and reused on every later call, whatever context
     * those calls pass.
     */
    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;

        ConnectivityManager manager = getConnectivityManager(context);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            // Counts as online only when an active network exists and reports itself both
            // connected and available. No active network gives false.
            if (networkinfo != null && networkinfo.isConnected() && networkinfo.isAvailable()) {
                flag = true;
            }
        }

        return flag;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        // A null or empty name returns false without asking the package manager.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app exit check runs while the switch-app scene is registered and on. */
    public static boolean isExitCheckEnabled() {
        AbstractScene scene = SceneryRegistry.getInstance().getScene("scenery_switch_app");
        return scene != null && scene.isEnabled();
    }

    /** Whether a home screen is the top task (Android below 5.1, where the task list is readable). */
    public static boolean isHomeOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        String top = tasks.get(0).topActivity.getPackageName();
        // True when the top task's package owns any activity that answers the home intent, so a
        // package with several home activities still matches.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (top.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The SSID of the connected Wi-Fi network without quotes, or null. */
    public static String getConnectedSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // The platform reports this placeholder when the name cannot be read, and it is treated
        // the same as no connection.
        if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
            return null;
        }
        // Every double quote is removed, e.g. a quoted "Office" becomes Office.
        return info.getSSID().replace("\"", "");
    }
}
