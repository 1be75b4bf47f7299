package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attribution reports of a promoted package: its guide shown, clicked (on a page or in the recall
 * dialog) and the package installed, each with the data pipe and the source that led to it.
 */
public final class InstallGuideLauncher {
    static final String KEY = "install_guide";

    private InstallGuideLauncher() {
    }

    public static void showGuide(Context context, String pkg, int pipeId, String source) {
        report(context, "show", pkg, pipeId, source);
    }

    public static void launchGuide(Context context, String pkg, int pipeId, String source) {
        report(context, "click", pkg, pipeId, source);
    }

    public static void launchFromClick(Context context, String pkg, int pipeId, String source) {
        report(context, "recall_click", pkg, pipeId, source);
    }

    public static void launch(Context context, String pkg, int pipeId, String source) {
        report(context, "install", pkg, pipeId, source);
    }

    private static void report(Context context, String action, String pkg, int pipeId, String source) {
        if (context == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("action", action);
            data.put("pkg", pkg);
            data.put("pid", pipeId);
            data.put("source", source);
            StatsManager.getInstance(context).reportEvent(KEY, 0, data);
        } catch (JSONException e) {
            Logger.debugTagged(KEY, e.getMessage());
        }
    }
}
