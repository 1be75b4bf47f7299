/*
 * Extends NamedValue with an array of type strings read from JSON. fromJson returns null for null
 * input, for a failed read of "name", "value" or any type entry, and for an object without
 * "types".
 */
package lornevia.theme;

import org.json.JSONArray;
import org.json.JSONObject;

public class NamedTypedValue extends NamedValue {
    protected String[] types;
    public NamedTypedValue() {
        super();
        types = null;
    }

    public String[] getTypes() {
        return types;
    }

    public static NamedTypedValue fromJson(JSONObject json) {
        NamedTypedValue namedTypedValue = null;

        try {
            if (json != null) {
                NamedTypedValue parsed = new NamedTypedValue();
                parsed.name = json.getString("name");
                parsed.value = json.getLong("value");

                // only entries that carry a "types" array are returned
                if(json.has("types")) {
                    JSONArray types = json.getJSONArray("types");
                    // Sized to the JSON array, so an empty "types" array gives a zero-length
                    // array, unlike the null left by the constructor.
                    parsed.types = new String[types.length()];
                    for (int i = 0; i < types.length(); i++) {
                        parsed.types[i] = types.getString(i);
                    }
                    namedTypedValue = parsed;
                }
            }
        } catch (Exception e) {
        }
        return namedTypedValue;
    }
}
