package lornevia.theme;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's stats client: builds one record per event (key, package, time, mode, priority and the
 * event's data) and posts it to the stats server. The server's address is the placeholder below
 * unless the system property standin.url names another one.
 */
public class StatsManager {

    private static final String TAG = "StatsManager";
    private static final String STATS_URL = "https://stats.themes.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static StatsManager instance;

    private final Context context;
    private int mode;

    private StatsManager(Context context) {
        this.context = context;
    }

    public static synchronized StatsManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new StatsManager(app != null ? app : context);
        }
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void reportStart() {
        reportEvent("start", 0, null);
    }

    public void reportAlive() {
        reportEvent("alive", 0, null);
    }

    /** Reports {contentKey: value} under key. */
    public void reportValue(String key, String contentKey, Number value) {
        JSONObject data = new JSONObject();
        try {
            data.put(String.valueOf(contentKey), value);
        } catch (JSONException e) {
            Logger.debugTagged(TAG, e.getMessage());
        }
        reportEvent(key, 0, data);
    }

    public void reportEvent(String key, int priority, JSONObject data) {
        reportData(key, priority, 0, 0, data);
    }

    public void reportData(String key, int priority, int policy, int type, JSONObject data) {
        JSONObject record = new JSONObject();
        try {
            record.put("key", key);
            record.put("pkg", context.getPackageName());
            record.put("ts", System.currentTimeMillis());
            record.put("mode", mode);
            record.put("priority", priority);
            record.put("policy", policy);
            record.put("type", type);
            record.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            Logger.debugTagged(TAG, e.getMessage());
            return;
        }
        send(record);
    }

    private void send(final JSONObject record) {
        Request request = new Request.Builder()
                .url(System.getProperty("standin.url", STATS_URL) + "/stats/report")
                .post(RequestBody.create(JSON, record.toString()))
                .build();
        HttpClientHolder.getInstance().enqueue(request, new ResponseCallback<Void>() {
            @Override public void onStart() {
            }

            @Override public void onSuccess(String responseContent) {
            }

            @Override public void onError(String errorMessage) {
                Logger.debugTagged(TAG, "report failed: " + record);
            }
        });
    }
}
