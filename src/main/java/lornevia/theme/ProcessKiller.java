/*
 * Asks the system ActivityManager, fetched from the given Context, to kill the background
 * processes of one package.
 */
package lornevia.theme;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessKiller {

    public static void killBackground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        killProcess(am, packageName);
    }

    private static void killProcess(ActivityManager am, String packageName) {
        // Only background processes of the package are affected by this call.
        am.killBackgroundProcesses(packageName);
    }
}
