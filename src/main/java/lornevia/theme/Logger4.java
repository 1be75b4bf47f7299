package lornevia.theme;

import android.util.Log;

import java.util.Locale;

/**
 * Log of the video-ad SDK. Messages go to android.util.Log under the SDK's tag; a message with
 * arguments is a String.format pattern. Debug output only while AppSettings.debugMode is on.
 */
public class Logger4 {
    public static String TAG = "I2WAPI";
    /** Tag of the view-tree scans. */
    public static String logLevel = "I2WAPI_VIEW";

    public static void setTag(String tag) {
        TAG = tag;
    }

    static String format(String pattern, Object... args) {
        if (pattern == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        try {
            return String.format(Locale.US, pattern, args);
        } catch (RuntimeException e) {
            StringBuilder out = new StringBuilder(pattern);
            for (Object arg : args) {
                out.append(' ').append(arg);
            }
            return out.toString();
        }
    }

    private static void debugOut(String tag, String message) {
        if (AppSettings.debugMode) {
            Log.d(tag, message);
        }
    }

    // debug level: debug / d / logDebug / log / a / debugTag
    public static void debug(String message) {
        debugOut(TAG, message);
    }

    public static void debug(String pattern, Object... args) {
        debugOut(TAG, format(pattern, args));
    }

    public static void d(String tag, String pattern, Object... args) {
        debugOut(tag, format(pattern, args));
    }

    public static void debugTag(String tag, String pattern, Object... args) {
        debugOut(tag, format(pattern, args));
    }

    public static void a(String tag, String pattern, Object... args) {
        debugOut(tag, format(pattern, args));
    }

    public static void log(String message) {
        debugOut(TAG, message);
    }

    public static void log(String pattern, Object[] args) {
        debugOut(TAG, format(pattern, args));
    }

    public static void log(String tag, String pattern, Object... args) {
        debugOut(tag, format(pattern, args));
    }

    public static void logMessage(String message) {
        debugOut(TAG, message);
    }

    public static void logDebug(String message) {
        debugOut(TAG, message);
    }

    public static void logDebug(String tag, Object... parts) {
        StringBuilder out = new StringBuilder();
        for (Object part : parts) {
            out.append(part).append(' ');
        }
        debugOut(tag, out.toString().trim());
    }

    // info and warnings
    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String pattern, Object... args) {
        Log.i(TAG, format(pattern, args));
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String pattern, Object... args) {
        Log.w(TAG, format(pattern, args));
    }

    // errors: error / e / a / log / logError / logException / exception
    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(Throwable t) {
        error(t);
    }

    public static void a(Throwable t) {
        error(t);
    }

    public static void log(Throwable t) {
        error(t);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void exception(Throwable t) {
        error(t);
    }
}
