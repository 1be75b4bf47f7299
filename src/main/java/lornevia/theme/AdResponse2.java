package lornevia.theme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to an ad request: its id and the ads.
 */
public class AdResponse2 {
    private final String requestId;
    private final JSONArray ads;

    AdResponse2(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        this.requestId = json.optString("requestId", null);
        this.ads = json.optJSONArray("ads");
    }

    String getRequestId() {
        return requestId;
    }

    JSONArray getAds() {
        return ads;
    }
}
