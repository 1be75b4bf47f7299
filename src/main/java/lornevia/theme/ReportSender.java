package lornevia.theme;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the grid's show, click, install, store-open and fallback events of an ad to the grid ad
 * server, on the worker thread.
 */
public class ReportSender {
    private static final String GRID_SERVER = "https://grid-ads.example";

    public static void reportShow(Context context, String pkg, int sourceType, String logId, long adId, String style, long caseValue) {
        send(context, "show", pkg, sourceType, adId, style, "logId", logId, "caseValue", caseValue);
    }

    public static void reportClick(Context context, String pkg, int sourceType, String logId, long adId, String style, long caseValue) {
        send(context, "click", pkg, sourceType, adId, style, "logId", logId, "caseValue", caseValue);
    }

    public static void reportInstall(Context context, String pkg, int sourceType, String logId, long adId, String style, long caseValue) {
        send(context, "install", pkg, sourceType, adId, style, "logId", logId, "caseValue", caseValue);
    }

    public static void reportStoreOpen(Context context, String pkg, int sourceType, String logId, long adId, String style, long caseValue) {
        send(context, "store", pkg, sourceType, adId, style, "logId", logId, "caseValue", caseValue);
    }

    public static void reportFallback(Context context, String pkg, int sourceType, String logId, long adId, String style, long caseValue) {
        send(context, "fallback", pkg, sourceType, adId, style, "logId", logId, "caseValue", caseValue);
    }

    /** The pop-up page's store-open, with the ad's name and report tag. */
    public static void reportStoreOpen(Context context, String pkg, int sourceType, long adId, String adName, String style, String reportTag) {
        send(context, "store", pkg, sourceType, adId, style, "adName", adName, "reportTag", reportTag);
    }

    public static void reportFallback(Context context, String pkg, int sourceType, long adId, String adName, String style, String reportTag) {
        send(context, "fallback", pkg, sourceType, adId, style, "adName", adName, "reportTag", reportTag);
    }

    private static void send(Context context, String event, String pkg, int sourceType, long adId, String style,
                             String key1, Object value1, String key2, Object value2) {
        if (context == null) {
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("event", event).put("pkg", pkg).put("sourceType", sourceType).put("adId", adId)
                    .put("style", style).put(key1, value1).put(key2, value2).put("from", context.getPackageName());
        } catch (JSONException e) {
            return;
        }
        ThreadUtils.postToWorker(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(System.getProperty("standin.url", GRID_SERVER) + "/grid/report").openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    conn.getResponseCode();
                } catch (Exception e) {
                    Logger.d("SDKGrid", "report failed: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
