package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the outer ads' check results (show, or why not) as stats events {"action": code}
 * through StatsReporter.
 */
public class AdStatsReporter {
    /** Key of the splash-or-grid choice events that reportEvent sends. */
    private static final String KEY_SPLASH_GRID = "sgac";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void reportEvent(Context context, String code) {
        report(context, KEY_SPLASH_GRID, code);
    }

    public static void report(Context context, String key, String code) {
        Context ctx = context != null ? context : appContext;
        try {
            JSONObject json = new JSONObject();
            json.put("action", code);
            StatsReporter.reportEvent(ctx, key, json);
        } catch (JSONException e) {
            OuterAdsLog.logDebug("AdStatsReporter", e.getMessage());
        }
    }
}
