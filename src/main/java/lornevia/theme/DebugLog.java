/*
 * Static logging gate. Errors reach Logcat only in develop builds, while verbose messages go out
 * in develop builds or when verbose logging was switched on at runtime.
 */
package lornevia.theme;

import android.util.Log;

public class DebugLog {
    private static boolean verboseLogging = false;
    private static String tag = "<tag unset>";

    public static void setVerbose(final boolean verbose) {
        verboseLogging = verbose;
    }

    public static void logError(final Throwable t) {
        if (!BuildConstants.developEnabled) {
            return;
        }

        Log.e(tag, t.toString(), t);
    }

    public static void logVerbose(final String tag, final String format, final Object... args) {
        if (BuildConstants.developEnabled) {
            Log.v(tag, formatMessage(format, args));
        } else if (verboseLogging) {
            // Outside develop builds the tag is also written into the text, e.g. tag A, format
            // x=%d and arg 5 give [Torrobex]A@x=5.
            Log.v(tag, "[Torrobex]" + tag + "@" + formatMessage(format, args));
        }

    }

    private static final String formatMessage(final String format, final Object... args) {
        return args == null || args.length <= 0 ? format : String.format(format, args);
    }


}
