package lornevia.theme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracking url of a VAST ad (impression, error, click or a Tracking event). A progress event
 * carries its offset, in percent or in milliseconds.
 */
public class VastTrackingEvent {
    final String name;
    final String uri;
    long offset = 0;
    boolean percent = false;

    public VastTrackingEvent(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event", name == null ? "" : name);
        json.put("url", uri);
        if ("progress".equals(name)) {
            json.put("offset", offset);
            json.put("percent", percent);
        }
        return json;
    }
}
