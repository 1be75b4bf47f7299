package lornevia.theme;

import android.util.Log;

/**
 * Wrapper class for a specific log tag and logging level.
 */
class TagLogger {
    private String tag;
    private int level;

    TagLogger(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

    /**
     * Callers check this before building a message, so a disabled tag costs no string formatting.
     */
    final boolean isLoggable() {
        return Log.isLoggable(tag, level);
    }

    final void log(String message) {
        Log.println(level, tag, message);
    }
}
