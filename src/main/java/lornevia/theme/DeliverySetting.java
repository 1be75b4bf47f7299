package lornevia.theme;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When and where a campaign may be delivered ("delivery_setting"): a time window in ms (0 = open)
 * and the region ids it is limited to (none = everywhere).
 */
public class DeliverySetting {
    long startTime;
    long endTime;
    int[] regions = new int[0];

    public static DeliverySetting fromJson(JSONObject json) {
        DeliverySetting setting = new DeliverySetting();
        setting.startTime = json.optLong("start_time", 0);
        setting.endTime = json.optLong("end_time", 0);
        JSONArray array = json.optJSONArray("regions");
        if (array != null) {
            setting.regions = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                setting.regions[i] = array.optInt(i);
            }
        }
        return setting;
    }
}
