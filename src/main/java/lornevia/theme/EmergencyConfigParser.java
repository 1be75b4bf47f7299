/*
 * Parses a JSON string into an EmergencyConfig holding pkg, url, replace and the key/value entries
 * of the content array. It returns null when the input is null, when content is missing or not an
 * array, or when any JSONException occurs.
 */
package lornevia.theme;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json
 */
public class EmergencyConfigParser {

    public static EmergencyConfig parse(String data) {
        if (data == null) {
            return null;
        }

        if (DebugFlags.DEBUG) {
            Log.e("emergency_new", "try to parseContent   data =" + data);
        }

        EmergencyConfig config = null;
        try {
            JSONObject json = new JSONObject(data);
            // A missing pkg or url becomes an empty string, and a missing replace becomes false.
            String pkg = json.optString("pkg");
            String url = json.optString("url");
            boolean replace = json.optBoolean("replace");
            JSONArray contentJb = json.optJSONArray("content");
            if (contentJb == null) {
                return null;
            }
            config = new EmergencyConfig();
            config.setReplace(replace);
            config.setPkg(pkg);
            config.setUrl(url);

            if (DebugFlags.DEBUG) {
                Log.e("emergency_new", "replace =" + replace + ", pkg=" + pkg + ", url=" + url);
            }

            int size = contentJb.length();

            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    json = contentJb.getJSONObject(i);
                    Iterator<String> iterator = json.keys();
                    // Only one key of each content object is read, the first one keys() yields; an
                    // empty object adds nothing.
                    if (iterator.hasNext()) {
                        String k0 = iterator.next();
                        // When the value is not a string, the cast throws ClassCastException
                        // rather than JSONException, so the catch below does not handle it.
                        String k1 = (String) json.get(k0);
                        config.addContent(k0, k1);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            config = null;
        }

        return config;
    }

}
