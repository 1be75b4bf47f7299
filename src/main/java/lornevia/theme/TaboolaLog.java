package lornevia.theme;

import android.util.Log;

/**
 * The feed widget's log: android.util.Log at or above the set level (warnings by default), and,
 * when a debug monitor is bound, every message to it too.
 */
public final class TaboolaLog {
    private static int level = Log.WARN;
    private static MonitorClient monitor;

    private TaboolaLog() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void setMonitor(MonitorClient client) {
        monitor = client;
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void warning(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        if (priority >= level) {
            Log.println(priority, tag, msg);
        }
        if (monitor != null) {
            monitor.sendLog(tag + ": " + msg);
        }
    }
}
