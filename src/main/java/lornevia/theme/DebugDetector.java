package lornevia.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells whether the app is a debuggable build.
 */
public final class DebugDetector {

    private DebugDetector() {
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
