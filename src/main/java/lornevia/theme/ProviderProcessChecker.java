package lornevia.theme;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Process;

/**
 * Tells whether this process is the one that hosts the preferences provider.
 */
class ProviderProcessChecker {

    static boolean isProviderProcess(Context context) {
        ProviderInfo provider = context.getPackageManager().resolveContentProvider(PreferencesProvider.authority(context), 0);
        if (provider == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName.equals(provider.processName);
                }
            }
        }
        return true;
    }
}
