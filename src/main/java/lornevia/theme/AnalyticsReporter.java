package lornevia.theme;

import android.os.Handler;

import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's analytics reporter: each tracked event becomes one JSON line {"event", "time",
 * "props"} appended on the SDK handler's thread to events.log in the events folder. Nothing is
 * recorded while tracking is disabled, before init or after stop.
 */
public class AnalyticsReporter {
    private Handler handler;
    private ServingConfig config;
    private File eventsDir;
    private SdkEnvironment env;
    private boolean trackingEnabled;
    private boolean stopped;

    public void init(Handler handler, ServingConfig config, File eventsDir, SdkEnvironment env, boolean trackingEnabled) {
        configure(handler, config, eventsDir, env, trackingEnabled);
    }

    public synchronized void configure(Handler handler, ServingConfig config, File eventsDir, SdkEnvironment env,
            boolean trackingEnabled) {
        this.handler = handler;
        this.config = config;
        this.eventsDir = eventsDir;
        this.env = env;
        this.trackingEnabled = trackingEnabled;
    }

    public synchronized void start() {
        stopped = false;
    }

    public synchronized void stop() {
        stopped = true;
    }

    /** The events file; null before init. */
    public synchronized File getEventsFile() {
        return eventsDir != null ? new File(eventsDir, "events.log") : null;
    }

    private void record(final String event, final JSONObject props) {
        final File file;
        Handler h;
        synchronized (this) {
            if (stopped || !trackingEnabled || eventsDir == null) {
                return;
            }
            file = getEventsFile();
            h = handler;
        }
        Runnable write = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject line = new JSONObject();
                    line.put("event", event);
                    line.put("time", System.currentTimeMillis());
                    line.put("props", props != null ? props : new JSONObject());
                    FileOutputStream out = new FileOutputStream(file, true);
                    try {
                        out.write((line.toString() + "\n").getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    Logger4.logException(e);
                }
            }
        };
        if (h != null) {
            h.post(write);
        } else {
            write.run();
        }
    }

    private static JSONObject props(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1] instanceof InternalRequestInfo
                        ? ((InternalRequestInfo) pairs[i + 1]).toJson() : pairs[i + 1]);
            }
        } catch (Exception e) {
            Logger4.logException(e);
        }
        return json;
    }

    /** An SDK error picked for reporting. */
    public void report(String reason, String message, ArrayList<String> stack) {
        record("sdk_error", props("reason", reason, "message", message, "stack",
                stack != null ? new JSONArray(stack) : null));
    }

    /** The totals of a campaign that is dropped. */
    public void report(JSONObject props) {
        record("ad_removed", props);
    }

    public void reportExpired(int unitId, int impressions, long totalSize, String label, String source) {
        record("ad_expired", props("unit_id", unitId, "impressions", impressions, "total_file_size", totalSize,
                "label", label, "source", source));
    }

    public void trackDpi(int dpi) {
        record("dpi", props("dpi", dpi));
    }

    public void trackSessionDuration(int duration) {
        record("session", props("duration", duration));
    }

    public void trackDeviceStatus(String chargeState, int batteryLevel, int maxCacheSpaceMb) {
        record("device_status", props("charge_state", chargeState, "battery_level", batteryLevel,
                "max_cache_space", maxCacheSpaceMb));
    }

    public void trackPreload(InternalRequestInfo[] infos) {
        JSONArray array = new JSONArray();
        for (InternalRequestInfo info : infos) {
            array.put(info.toJson());
        }
        record("preload", props("requests", array));
    }

    public void trackAdRequest(String placement, String token, int place, int result, long elapsed, int serial,
            String appSession, long appRequestToken, int seqNo, int adBreakType, long adBreakValue,
            InternalRequestInfo info) {
        record("ad_request", props("placement", placement, "token", token, "place", place, "result", result,
                "elapsed_time", elapsed, "serial_no", serial, "app_session", appSession, "app_req_token",
                appRequestToken, "seq_no", seqNo, "ad_break_type", adBreakType, "ad_break_value", adBreakValue,
                "request_info", info));
    }

    public void trackAppRequest(String placement, long appRequestToken, String adBreaks, long ctd, int code,
            InternalRequestInfo info) {
        record("app_request", props("placement", placement, "app_req_token", appRequestToken, "ad_breaks", adBreaks,
                "ctd", ctd, "code", code, "request_info", info));
    }

    public void trackNetworkRequest(JSONObject props) {
        record("network_request", props);
    }

    public void trackAdEvent(EventType2 type, JSONObject props) {
        record(EventType2.toLowerName(type), props);
    }

    public void trackSecondaryAdEvent(EventType2 type, JSONObject props) {
        record("secondary_" + EventType2.toLowerName(type), props);
    }

    public void trackVideoView(JSONObject props) {
        record("video_view", props);
    }

    public void trackSecondaryVideoView(JSONObject props) {
        record("secondary_video_view", props);
    }

    public void trackAdFetch(JSONObject props) {
        record("ad_fetch", props);
    }

    public void trackAdFetchWithoutUnit(JSONObject props) {
        record("ad_fetch_campaign", props);
    }
}
