package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ad list as an ADLIST provider sends it: {"ads": [campaign, ...]}. Campaigns that do not
 * parse are left out.
 */
public class AdList {
    private final List<AdData2> ads = new ArrayList<AdData2>();

    public static AdList fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdList list = new AdList();
        JSONArray array = json.optJSONArray("ads");
        for (int i = 0; array != null && i < array.length(); i++) {
            AdData2 ad = AdData2.fromJson(array.optJSONObject(i));
            if (ad != null) {
                list.ads.add(ad);
            }
        }
        return list;
    }

    public List<AdData2> getAds() {
        return ads;
    }
}
