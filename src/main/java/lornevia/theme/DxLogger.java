package lornevia.theme;

import android.util.Log;

/**
 * The ad SDK's log: android.util.Log under the caller's tag, debug and info only in debug builds.
 */
public final class DxLogger {

    private DxLogger() {
    }

    public static boolean isDebugEnabled() {
        return DebugFlags.DEBUG;
    }

    public static void logDebug(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
