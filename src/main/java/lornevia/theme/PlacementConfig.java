/*
 * Holds splash and display ad parameters for one placement, built either from a placement id with
 * defaults or from a JSON string. Both constructors use the same defaults on an AdParams parsed
 * from an empty string: splash rate 50, maxCount 3 and interval 2, and display rate 30.
 */
package lornevia.theme;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacementConfig {
    public int placementId = 0;
    public AdParams splashAdConfig = null;
    public AdParams displayAdConfig = null;

    public PlacementConfig(int placementId){
        this.placementId = placementId;
        splashAdConfig = AdParams.parse("");
        splashAdConfig.rate = 50;
        splashAdConfig.maxCount = 3;
        splashAdConfig.interval = 2;

        displayAdConfig = AdParams.parse("");
        displayAdConfig.rate = 30;
    }
    
    /**
     * pid is required. A JSON error is only printed, so fields not yet assigned keep their initial
     * values; invalid JSON, for example, leaves placementId 0 and both configs null.
     */
    public PlacementConfig(String cfgStr) {
        try {
            JSONObject json = new JSONObject(cfgStr);
            placementId = json.getInt("pid");
            if (json.has("sad"))  {
                splashAdConfig = AdParams.parse(json.getJSONObject("sad").toString());
            } else {
                splashAdConfig = AdParams.parse("");
                splashAdConfig.rate = 50;
                splashAdConfig.maxCount = 3;
                splashAdConfig.interval = 2;
            }

            if (json.has("dad")) {
                displayAdConfig = AdParams.parse(json.getJSONObject("dad").toString());
            } else {
                displayAdConfig = AdParams.parse("");
                displayAdConfig.rate = 30;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
