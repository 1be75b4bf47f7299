/*
 * Logs SDK events to logcat and also sends them in batches to a remote HTTP endpoint. Each call
 * reaches logEvent, which writes to logcat when logging is enabled and the level passes minLevel.
 * It then lets sendRemote build a JSON event if the level passes the remote threshold read from
 * AdConfig2. Events collect in pendingEvents. enqueue re-arms flushTask on the main-thread
 * handler, FlushTask passes SendBatchTask to the single-thread executor, and SendBatchTask posts
 * the batch with postJson and re-arms the flush. globalParams adds the same key-value pairs to
 * every remote event.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    static String endpointUrl = "https://sdklogs.avocarrot.com";
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * This is read lazily on the first logEvent call. enqueue and SendBatchTask unbox it, so it
     * must be set before any event is queued.
     */
    static Integer batchTimeout;
    protected static boolean enabled = false;
    /**
     * It is only read while enabled is true, and enable always sets it first.
     */
    protected static LogLevel minLevel = null;
    protected static JSONObject globalParams = new JSONObject();
    /**
     * Holds serialized JSON events until the next flush; enqueue appends to it and SendBatchTask
     * drains it on the executor thread.
     */
    static List<String> pendingEvents = new ArrayList<>();

    static Runnable flushTask = new FlushTask();
    static Runnable sendBatchTask = new SendBatchTask();


    /**
     * Values are copied into every remote event after the four built-in fields, so a key such as
     * message would replace the built-in value. A JSONException is ignored.
     */
    public static void putGlobalParam(String key, String value){
        try {
            globalParams.put(key, value);
        }catch(JSONException ignored){}
    }

    public static void setAdId(String id){
        putGlobalParam("adId", id);
    }

    public static void setPlacement(String placement){
        putGlobalParam("placement",placement);
    }

    public static void disable(){
        enabled = false;
    }

    public static void enable(String level){
        // A recognized name becomes the threshold, and any other string falls back to ALL. Levels
        // compare by declaration order, so ALL still filters out DEBUG, while enable("WARN") keeps
        // only WARN and ERROR.
        if( level.equals("ERROR") || level.equals("WARN") || level.equals("INFO") || level.equals("DEBUG") ) {
            minLevel = LogLevel.valueOf(level);
        }else{
            minLevel = LogLevel.valueOf("ALL");
        }

        enabled = true;
    }

    public static void log(LogLevel level, String str){
        EventLogger.logWithThrowable(level, str, null);
    }

    public static void logWithThrowable(LogLevel level, String str, Throwable ex, String ...extra){
        EventLogger.logEvent(false, level, str, ex, extra);
    }

    /**
     * forceRemote only skips logcat; the remote path still applies its own level threshold. Empty
     * or null messages are dropped before anything else happens.
     */
    public static void logEvent(boolean forceRemote, LogLevel level, String str, Throwable ex, String ...extra){
        if( TextUtils.isEmpty(str) ){
            return;
        }

        if( batchTimeout == null ) {
            // A config value is used if present; without one, the batch delay defaults to 1000 ms.
            batchTimeout = AdConfig2.getIntOrDefault("general", AdConfigKey.loggerBatchTimeout);
            if (batchTimeout == null) {
                batchTimeout = 1000;
            }
        }
        // A new instance is made for each call; it holds no fields, and all shared state lives in
        // the statics.
        EventLogger el = new EventLogger();

        if(!forceRemote)
            el.logToLogcat(level, str, ex);

        el.sendRemote(level, str, ex, extra);
    }

    void logToLogcat(LogLevel level, String str, Throwable ex){
        if( !enabled || level.compareTo(minLevel) < 0) {
            return;
        }

        if( ex != null){
            str = str +": "+ex.toString();
        }

        // A DEBUG event that passes the threshold produces no logcat line; only the other four
        // levels write output.
        switch(level){
            case DEBUG:
                break;
            case ALL:
                Log.d("Avocarrot", "[ALL]:   "+str);
                break;
            case INFO:
                Log.i("Avocarrot", "[INFO]:  "+str);
                break;
            case WARN:
                Log.w("Avocarrot", "[WARN]:  "+str);
                break;
            case ERROR:
                Log.e("Avocarrot", "[ERROR]: "+str);
                break;
        }
    }

    void sendRemote(LogLevel level, String str, Throwable ex, String ...extra){

        try {

            // The remote threshold comes from the general logger setting, or its default. A name
            // that is not a LogLevel leaves minRemote null, and then no event is sent.
            String s = AdConfig2.getString("general", AdConfigKey.logger);
            if (TextUtils.isEmpty(s)) {
                s = AdConfig2.getDefaultString(AdConfigKey.logger);
            }

            LogLevel minRemote = null;
            try {
                minRemote = LogLevel.valueOf(s.toUpperCase());
            } catch(Exception e){}

            if (minRemote != null && level.compareTo(minRemote) >= 0) {

                Map<String, String> data = new HashMap<>();
                data.put("level", level.toString());
                data.put("message", str);
                data.put("stacktrace", Log.getStackTraceString(ex));
                data.put("timestamp", Long.toString(System.currentTimeMillis()));

                // Global params are written after the built-in keys, and extras after everything
                // else, so later keys replace earlier ones.
                Iterator<String> iterator = globalParams.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    data.put(key, globalParams.optString(key));
                }
                AvocarrotSdk sdk = AvocarrotSdk.getInstance();
                if (sdk != null) {
                    data.put("apiKey", sdk.getAppKey());
                    data.put("sandbox", sdk.isSandbox() ? "TRUE" : "FALSE");
                    data.put("sdk", AvocarrotSdk.getSdkVersion());

                    DeviceInfo dc = sdk.getController();
                    if (dc != null) {
                        data.put("buildVersion", dc.getManufacturer());
                        data.put("deviceModel", dc.getModel());
                        data.put("platform", dc.getOsName());
                        data.put("os", dc.getOsVersion());
                        data.put("package", dc.getPackageName());
                        data.put("appName", dc.getAppLabel());
                        data.put("appVersion", dc.getAppVersion());
                        data.put("uuid", dc.getUuid());
                        data.put("carrier", dc.getCarrierName());
                        data.put("language", dc.getLanguage());
                        data.put("mcc", dc.getSimMcc());
                        data.put("mnc", dc.getSimMnc());
                        data.put("connectionType", dc.getConnectionType());
                        data.put("orientation", dc.getOrientation());
                        data.put("simCountryIso", dc.getSimCountry());
                    }
                }

                // Extras are read as key, value pairs, and an odd trailing item is stored under
                // extra. For ("a","1","b") the event gets a=1 and extra=b.
                if (extra != null) {
                    int len = extra.length;
                    for (int i = 0; i < len; i += 2) {
                        if (i + 1 < len) {
                            data.put(extra[i], extra[i + 1]);
                        } else {
                            data.put("extra", extra[i]);
                        }
                    }
                }

                JSONObject json = new JSONObject(data);
                enqueue(json);
            }
        }catch(Exception e){
            // Failures while building the event are only reported to logcat at INFO, and that
            // still needs logging enabled at INFO or below.
            logToLogcat(LogLevel.INFO, "Could not propagate event to remote endpoint", e);
        }

    }

    void enqueue(JSONObject event) {
        pendingEvents.add(event.toString());
        // Removing the callback before posting it turns the flush into a debounce. With the 1000
        // ms default, events at 0, 400 and 900 ms are all sent together at 1900 ms.
        mainHandler.removeCallbacks(flushTask);
        mainHandler.postDelayed(flushTask, batchTimeout);

    }

    /**
     * Sends one POST and reads the response code, which makes the request complete. Any exception,
     * including one from a malformed URL, ends the call without reporting anything.
     */
    static void postJson(String destUrl, String data){
        try {
            URL url = new URL(destUrl);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Connect and read timeouts are set only when the config has a value; otherwise
                // the connection keeps its defaults.
                Integer timeout = AdConfig2.getInt("general", AdConfigKey.loggerReqTimeout);
                if( timeout != null ) {
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                }
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                conn.getResponseCode();

            } catch (Exception ex) {
                // Failed deliveries are dropped
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        }catch(Exception e){

        }
    }

}
