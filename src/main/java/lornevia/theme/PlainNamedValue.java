/*
 * Needs both "name" and a long "value" to be present and readable; otherwise fromJson returns null
 * rather than an object keeping the 15000 default.
 */
package lornevia.theme;

import org.json.JSONObject;

public class PlainNamedValue extends NamedValue {
    public static PlainNamedValue fromJson(JSONObject json) {
        PlainNamedValue namedValue = null;

        try {
            if (json != null) {
                PlainNamedValue parsed = new PlainNamedValue();
                parsed.name = json.getString("name");
                parsed.value = json.getLong("value");
                namedValue = parsed;
            }
        } catch (Exception e) {
        }
        return namedValue;
    }
}
