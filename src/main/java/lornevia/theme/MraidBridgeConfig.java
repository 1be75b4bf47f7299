package lornevia.theme;

import org.json.JSONObject;

/**
 * The serving config's "mraid" object: settings handed to the web views' script bridge.
 */
public class MraidBridgeConfig {
    private final JSONObject json;

    private MraidBridgeConfig(JSONObject json) {
        this.json = json;
    }

    /** Null when the config has no bridge settings. */
    public static MraidBridgeConfig fromJson(JSONObject json) {
        return json == null ? null : new MraidBridgeConfig(json);
    }

    public JSONObject toJson() {
        return json;
    }
}
