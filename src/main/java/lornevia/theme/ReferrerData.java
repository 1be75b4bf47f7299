package lornevia.theme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an install is attributed to: the store referrer and the deferred deep link (either may be
 * empty), with the device it was installed on.
 */
public class ReferrerData {
    private final String referrer;
    private final String deepLink;
    private String deviceId;

    public ReferrerData(String referrer, String deepLink) {
        this.referrer = referrer;
        this.deepLink = deepLink;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("referrer", referrer == null ? "" : referrer)
                .put("deep_link", deepLink == null ? "" : deepLink)
                .put("device_id", deviceId == null ? "" : deviceId);
    }
}
