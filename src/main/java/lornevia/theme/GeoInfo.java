/*
 * Location details parsed from a JSON object: a geo group and id, optional IPv4 and IPv6 strings,
 * string tags, and a server timestamp. fromJson returns null unless a usable group and an integer
 * id are present, and it logs any parse failure.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoInfo {
    private String geoGroup = null;
    private int geoId = -321;
    private String ip = null;
    private String ipv6 = null;
    private List<String> tags = new ArrayList<String> ();
    private long serverTime = -1;

    public static GeoInfo fromJson(JSONObject json) {
        try {
            GeoInfo info = new GeoInfo();
            info.geoGroup = json.getString("geo_group");
            // An empty group, or the literal text null in any letter case, counts as missing.
            if (info.geoGroup.isEmpty() || info.geoGroup.equalsIgnoreCase("null")) {
                return null;
            }
            info.geoId = json.getInt("geo_id");
            // Without server_time, the device clock in milliseconds is used.
            info.serverTime = json.optLong("server_time", System.currentTimeMillis());
            info.ip = json.optString("ip", null);
            info.ipv6 = json.optString("ipv6", null);

            JSONArray array = json.optJSONArray("tags");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optString turns each tag into text, so non-string entries are kept in string
                    // form.
                    info.tags.add(array.optString(i));
                }
            }

            return info;
        } catch (Exception e) {
            Logger4.logException(e);
            return null;
        }
    }

    public String getGeoGroup() {
        return geoGroup;
    }

    public int getGeoId() {
        return geoId;
    }

    public String getIp() {
        return ip;
    }

    public String getIpv6() {
        return ipv6;
    }

    public List<String> getTags() {
        return tags;
    }

    public long getServerTime() {
        return serverTime;
    }
}
