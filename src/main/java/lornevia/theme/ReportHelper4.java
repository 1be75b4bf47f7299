/*
 * Both methods build a JSON payload holding the ad id, tag, network flag and optional page type,
 * then send it to PastaReportHelper under a fixed event name. reportAction also adds the button
 * name.
 */
package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON event payloads for PastaReportHelper. JSON errors are logged only when Logger is
 * enabled and are never rethrown.
 */
public class ReportHelper4 {
    public static void reportAction(Context context, long adId, String reportTag, int pageType, String buttonName){
        // net is 1 when the given context reports a network, else 0. The report itself is sent
        // with GridAdScheduler's context instead.
        final int net = NetworkUtil.isNetworkAvailable(context) ? 1 : 0;
        try {
            JSONObject data = new JSONObject();
            data.put("adId", adId);
            data.put("tag", reportTag);
            data.put("net", net);
            // A pageType of -1 leaves pg_t out of the payload.
            if (pageType != -1) {
                data.put("pg_t", pageType);
            }
            data.put("btn", buttonName);
            // Button clicks are reported under "v_b_c", separate from reportEvent's "v_p_c".
            PastaReportHelper.report(GridAdScheduler.getContext(), "v_b_c", data);
        } catch (JSONException e) {
            if (Logger.isEnabled()) {
                Logger.error("SDKGrid", "create report content failed.", e);
            }
        }
    }

    public static void reportEvent(Context context, long adId, String reportTag, int pageType){
        final int net = NetworkUtil.isNetworkAvailable(context) ? 1 : 0;
        try {
            JSONObject data = new JSONObject();
            data.put("adId", adId);
            data.put("tag", reportTag);
            data.put("net", net);
            if (pageType != -1) {
                data.put("pg_t", pageType);
            }
            PastaReportHelper.report(GridAdScheduler.getContext(), "v_p_c", data);
        } catch (JSONException e) {
            if (Logger.isEnabled()) {
                Logger.error("SDKGrid", "create report content failed.", e);
            }
        }
    }
}
