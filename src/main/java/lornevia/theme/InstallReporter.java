package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Reports a scene's install (the ad package, the scene id and the entry it came from) to the ad
 * SDK's stats server, beside the scene report that SceneReporter sends.
 */
public class InstallReporter {
    public static void reportInstall(Context context, String pkg, int sid, String entry) {
        try {
            StatReporter.getInstance(context).report("install",
                    new JSONStringer().object().key("key").value("install").key("pkg").value(pkg)
                            .key("sid").value(sid).key("entry").value(entry)
                            .key("ts").value(System.currentTimeMillis()).endObject().toString(),
                    1);
        } catch (JSONException e) {
            DxLogger.logDebug("InstallReporter", "bad record: " + e);
        }
    }
}
