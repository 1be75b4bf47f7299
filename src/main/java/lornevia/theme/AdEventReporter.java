package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Reports what happens to a handed-out ad (shown, clicked, closed) to the SDK's stats server.
 */
public final class AdEventReporter {

    private AdEventReporter() {
    }

    public static void reportShow(Context context, int sid, String network, long adId) {
        report(context, "show", sid, network, adId);
    }

    public static void reportClick(Context context, int sid, String network, long adId) {
        report(context, "click", sid, network, adId);
    }

    public static void reportClose(Context context, int sid, String network) {
        report(context, "close", sid, network, 0);
    }

    private static void report(Context context, String key, int sid, String network, long adId) {
        try {
            StatReporter.getInstance(context).report(key, new JSONStringer().object().key("key").value(key)
                    .key("sid").value(sid).key("net").value(network).key("id").value(adId)
                    .key("ts").value(System.currentTimeMillis()).endObject().toString(), 1);
        } catch (JSONException e) {
            DxLogger.logDebug("AdEventReporter", "bad record: " + e);
        }
    }
}
