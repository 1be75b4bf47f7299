/*
 * Static helpers that write to the Android log under the tag "OuterAds" and prefix each message
 * with its module in brackets. Each method does nothing unless the shared debug flag is true, and
 * that flag starts false.
 */
package lornevia.theme;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class OuterAdsLog {

    /**
     * Mutable global switch read on every call. Setting it true enables all three log methods and
     * the logging in BuildProperties, which checks this flag itself.
     */
    public static boolean debug = false;

    public static void logDebug(final String module, final String content) {
        if (debug) {
            Log.d("OuterAds", formatMessage(module, content));
        }
    }

    public static void logError(final String module, final String content) {
        if (debug) {
            Log.e("OuterAds", formatMessage(module, content));
        }
    }

    public static void logException(final String module, final String content, final Throwable t) {
        if (debug) {
            Log.e("OuterAds", formatMessage(module, content + " Exception: " + stackTraceToString(t)));
        }
    }

    private static String formatMessage(final String module, final String content) {
        // For module "Utils" and content "x" this gives "[Utils] x".
        return "[" + module + "] " + content;
    }

    /**
     * Renders the whole printed stack trace into one string, so it goes out as a single log entry.
     */
    private static String stackTraceToString(final Throwable t) {
        StringWriter writer = new StringWriter(1024);
        PrintWriter printer = new PrintWriter(writer);
        t.printStackTrace(printer);
        printer.close();
        return writer.toString();
    }
}
