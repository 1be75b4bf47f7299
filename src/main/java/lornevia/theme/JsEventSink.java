package lornevia.theme;

import org.json.JSONObject;

/**
 * Receives events for the JavaScript of an ad.
 */
public interface JsEventSink {
    void sendEvent(String event, String params);

    void sendJsonEvent(String event, JSONObject data);
}
