package lornevia.theme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show parameters of one kind of ad in a placement: the rate in percent, the most shows and the
 * interval between them. Keys missing from the JSON, or JSON that does not parse, leave 0.
 */
public class AdParams {
    public int rate = 0;
    public int maxCount = 0;
    public int interval = 0;

    public static AdParams parse(String json) {
        AdParams params = new AdParams();
        try {
            JSONObject object = new JSONObject(json);
            params.rate = object.optInt("rate", 0);
            params.maxCount = object.optInt("maxCount", 0);
            params.interval = object.optInt("interval", 0);
        } catch (JSONException e) {
            // An empty or malformed string gives the zero parameters.
        }
        return params;
    }
}
