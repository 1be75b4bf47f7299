/*
 * Persists strategy state in a private "data_pipe_proxy" preferences file: the strategy name,
 * channel, first-startup flag and remaining request count. Writes use apply(), so they return
 * before the data reaches disk.
 */
package lornevia.theme;

import android.content.SharedPreferences;

public class StrategyPrefs {
    private static SharedPreferences prefs;

    /**
     * Cached on first use. Calling any getter or setter before DataPipeProxy.init leaves
     * getAppContext null and throws NullPointerException.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = DataPipeProxy.getAppContext().getSharedPreferences("data_pipe_proxy", 0);
        }
        return prefs;
    }

    static String getStrategy() {
        // The default "unknown" is one of the values pickStrategy treats like "default".
        return getPrefs().getString("pref_strategy", "unknown");
    }

    static void setStrategy(String strategy) {
        getPrefs().edit().putString("pref_strategy", strategy).apply();
    }

    static String getChannel() {
        return getPrefs().getString("pref_chan", null);
    }

    static void setChannel(String channel) {
        getPrefs().edit().putString("pref_chan", channel).apply();
    }

    static boolean isFirstStartup() {
        return getPrefs().getBoolean("is_first_startup", true);
    }

    static void setFirstStartup(boolean isFirst) {
        getPrefs().edit().putBoolean("is_first_startup", isFirst).apply();
    }

    static int getRequestRemaining() {
        // The default of 8 matches the 8 in getNextRefreshDelay, so an unset count adds no extra
        // delay.
        return getPrefs().getInt("request_remaining", 8);
    }

    static void setRequestRemaining(int times) {
        getPrefs().edit().putInt("request_remaining", times).apply();
    }
}
