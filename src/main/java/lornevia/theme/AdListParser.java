package lornevia.theme;

import com.dl.shell.common.download.AdData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses an ad server answer {"sid":..,"list":[{ad},..]} into AdData, as a list and by package.
 * Entries without a package name are dropped. The client id (device id, gaid or channel) and the
 * tag name the caller only.
 */
public class AdListParser {
    public final List<AdData> ads = new ArrayList<>();
    /** The same list as ads. */
    public final List<AdData> adList = ads;
    public final Map<String, AdData> adMap = new LinkedHashMap<>();

    public AdListParser(String clientId, JSONObject json, String tag) {
        int sid = json.optInt("sid");
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null || o.optString("pkgName", "").isEmpty()) {
                continue;
            }
            AdData ad = new AdData(o, sid);
            ads.add(ad);
            adMap.put(ad.pkgName, ad);
        }
    }
}
