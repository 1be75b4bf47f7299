package lornevia.theme;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of AppJsonObjects, as the theme-portal answers are read.
 */
public class AppJsonArray extends JSONArray {

    AppJsonArray(String json) throws JSONException {
        super(json);
    }

    public int size() {
        return length();
    }

    public AppJsonObject getJsonObject(int index) throws JSONException {
        return new AppJsonObject(getJSONObject(index).toString());
    }
}
