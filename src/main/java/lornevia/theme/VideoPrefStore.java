package lornevia.theme;

import android.content.Context;

/**
 * Keeps what the last strategy pull said for each valid sid, and its report level.
 */
public final class VideoPrefStore {
    private static final String PREFS = "du_strategy_store";

    private VideoPrefStore() {
    }

    public static void saveSessionId(Context context, int sid, String strategy) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("sid_" + sid, strategy).apply();
    }

    public static void saveLogPriority(Context context, int logPriority) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("logPriority", logPriority).apply();
    }
}
