package lornevia.theme;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessKiller {

    public static void killBackground(Context context, String excludePkgName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        killProcess(am, excludePkgName);
    }

    private static void killProcess(ActivityManager am, String excludePkgName) {
        // Kills the background processes of the given package, not those of other packages.
        am.killBackgroundProcesses(excludePkgName);
    }
}
