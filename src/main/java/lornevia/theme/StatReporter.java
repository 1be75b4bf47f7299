package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sends the ad SDK's stats records (behaviour, shows, clicks) to its stats server, one POST each,
 * in the background. The system property standin.url names another server.
 */
public class StatReporter {
    private static final String STAT_URL = "https://stat.example";
    private static final Map<Context, StatReporter> INSTANCES = new WeakHashMap<Context, StatReporter>();
    private final Context context;

    private StatReporter(Context context) {
        this.context = context;
    }

    /** One per application. */
    public static synchronized StatReporter getInstance(Context context) {
        Context app = context.getApplicationContext();
        StatReporter instance = INSTANCES.get(app);
        if (instance == null) {
            instance = new StatReporter(app);
            INSTANCES.put(app, instance);
        }
        return instance;
    }

    /**
     * @param type     the kind of record ("behavior", "show", "click" ...)
     * @param json     the record
     * @param priority 1 for events, 0 for info records
     */
    public void report(final String type, final String json, final int priority) {
        ThreadUtils.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject().put("type", type).put("priority", priority)
                            .put("pkg", context.getPackageName()).put("record", new JSONObject(json));
                    URL url = new URL(System.getProperty("standin.url", STAT_URL) + "/adunion/stat");
                    HttpClient.send(url, body.toString(), new JsonResponseCallback() {
                        @Override
                        public void onResponse(int status, HttpResponse response) {
                        }

                        @Override
                        public void onFailure(int status, String message) {
                            DxLogger.logDebug("StatReporter", "report failed: " + message);
                        }
                    }, 15000);
                } catch (JSONException | MalformedURLException e) {
                    DxLogger.logDebug("StatReporter", "bad record: " + e);
                }
            }
        });
    }
}
