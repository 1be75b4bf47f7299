/*
 * Builds a NamedValue from a JSON object that needs both "name" and a long "value"; null input or
 * any missing or unreadable key yields null, never a partly filled object.
 */
package lornevia.theme;

import org.json.JSONObject;

public class LongNamedValue extends NamedValue {

    public static LongNamedValue fromJson(JSONObject json) {
        LongNamedValue namedValue = null;

        try {
            if (json != null) {
                LongNamedValue parsed = new LongNamedValue();
                parsed.name = json.getString("name");
                parsed.value = json.getLong("value");
                namedValue = parsed;
            }
        } catch (Exception e) {
        }
        return namedValue;
    }
}
