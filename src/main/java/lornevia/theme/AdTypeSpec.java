package lornevia.theme;

import java.util.Locale;

import org.json.JSONObject;

public class AdTypeSpec {
    public AdActionType type = null;
    public int value = -1;

    /**
     * Returns null for null JSON, a missing type, or a name not in AdActionType. The type is matched
     * case-insensitively, and a missing value becomes 0.
     */
    public static AdTypeSpec fromJson(JSONObject json) {
        AdTypeSpec ret = null;

        do {
            if (null == json) {
                break;
            }

            AdTypeSpec obj = new AdTypeSpec();
            try {
                obj.type = AdActionType.valueOf(json.getString("type").toUpperCase(Locale.US));
                obj.value = json.optInt("value");
            } catch (Exception e) {
                break;
            }

            ret = obj;
        } while (false);

        return ret;
    }
}
