/*
 * Parses one unit entry from JSON and keeps the input object in rawJson before reading fields.
 * provider_id, unit_id, weights and props are all required; a missing one is logged and yields
 * null, which AdSourceConfig skips.
 */
package lornevia.theme;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderUnit {
    public int providerId;
    public int unitId;
    public JSONArray weights;
    public JSONObject props;

    public JSONObject rawJson;

    public static ProviderUnit fromJson(JSONObject jsonUnit) {
        try {
            ProviderUnit u = new ProviderUnit();

            u.rawJson = jsonUnit;

            u.providerId = jsonUnit.getInt("provider_id");
            u.unitId = jsonUnit.getInt("unit_id");
            u.weights = jsonUnit.getJSONArray("weights");
            u.props = jsonUnit.getJSONObject("props");

            return u;
        } catch (Exception e) {
            Logger4.logException(e);
        }

        return null;
    }
}
