package lornevia.theme;

import org.json.JSONArray;

/**
 * A JSON array that AdConfig builds the ad placement config with.
 */
public class AdJsonArray extends JSONArray {

    public AdJsonArray add(Object value) {
        put(value);
        return this;
    }
}
