package lornevia.theme;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UpdateLog {
    public static boolean debug = false;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d("UpdateGuide", format(tag, msg));
        }
    }

    /**
     * Send a ERROR log message.
     *
     * @param tag the Tag
     * @param msg the msg to log.
     */
    public static void e(String tag, String msg) {
        if (debug) {
            Log.e("UpdateGuide", format(tag, msg));
        }
    }

    /**
     * Send a ERROR log message and log the exception.
     *
     * @param tag the Tag
     * @param msg the msg to log.
     * @param tr  an exception to log
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.e("UpdateGuide", format(tag, msg + " Exception: " + getStackTrace(tr)));
        }
    }

    private static String format(String tag, String msg) {
        return '[' + tag + "] " + msg;
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void log(int priority, String tag, String format, Object... args) {
        if (UpdateLog.debug) {
            String logTag = "UpdateGuide";
            String log = String.format(format, args);

            String str = String.format("[%s] %s", tag, log);
            Log.println(priority, logTag, str);
        }
    }

    public static String getStackTrace(Throwable aThrowable) {
        final StringWriter result = new StringWriter(1024);
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        printWriter.close();
        return result.toString();
    }

}
