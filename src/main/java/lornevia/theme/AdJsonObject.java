package lornevia.theme;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON object that AdConfig builds the ad placement config with.
 */
public class AdJsonObject extends JSONObject {

    /** Parses any JSON value (object, array, string, number ...); null when the text is no JSON. */
    public static Object parse(String json) {
        try {
            return new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public AdJsonObject put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public AdJsonObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            Logger.debugTagged("AdJsonObject", e.getMessage());
        }
        return this;
    }

    public String toJsonString() {
        return toString();
    }
}
