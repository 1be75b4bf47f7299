package lornevia.theme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object as the theme-portal answers are read: typed lookups of nested objects and arrays
 * (null when absent) on top of org.json.
 */
public class AppJsonObject extends JSONObject {

    AppJsonObject(String json) throws JSONException {
        super(json);
    }

    public static AppJsonObject parse(String json) throws JSONException {
        return new AppJsonObject(json);
    }

    public AppJsonObject getJsonObject(String name) throws JSONException {
        JSONObject o = optJSONObject(name);
        return o == null ? null : new AppJsonObject(o.toString());
    }

    public AppJsonArray getJsonArray(String name) throws JSONException {
        return optJSONArray(name) == null ? null : new AppJsonArray(optJSONArray(name).toString());
    }

    public Object optValue(String name) {
        return opt(name);
    }
}
