/*
 * String map of identifiers and location values whose lookups never return null: get and getValue
 * both report an absent or null entry as an empty string.
 */
package lornevia.theme;

import java.util.HashMap;

public class PiiData extends HashMap {
    @Override
    public Object get(Object key) {
        return getValue(key);
    }

    public void setIdfa(String idfa) {
        // The raw value and its StringUtils2.md5 and sha1 forms are set or removed together, so
        // through this setter the three entries stay in step.
        if (idfa != null) {
            put("IDFA", idfa);
            put("IDFA_MD5", StringUtils2.md5(idfa));
            put("IDFA_SHA1", StringUtils2.sha1(idfa));
        } else {
            remove("IDFA");
            remove("IDFA_MD5");
            remove("IDFA_SHA1");
        }
    }

    public void setAndroidId(String androidId) {
        if (androidId != null) {
            put("ANDROID_ID", androidId);
            put("ANDROID_ID_MD5", StringUtils2.md5(androidId));
        } else {
            remove("ANDROID_ID");
            remove("ANDROID_ID_MD5");
        }
    }

    public void setIp(String ip) {
        put("IP", ip);
    }

    public void setIpv6(String ipv6) {
        put("IPV6", ipv6);
    }

    public void setLatitude(String latitude) {
        put("LATITUDE", latitude);
    }

    public void setLongitude(String longitude) {
        put("LONGITUDE", longitude);
    }

    public String getValue(Object key) {
        // Values are cast to String, so every entry put into this map has to be a string.
        String value = (String) super.get(key);
        return value == null ? "" : value;
    }

    @Override
    public String toString() {
        if (size() == 0) return "PII=[]";
        StringBuilder builder = new StringBuilder("PII=[");
        for (String key : (Iterable<String>) keySet()) {
            builder.append(key).append(":").append(getValue(key)).append(",");
        }
        // Drops the trailing comma, so a single entry IP with value v prints PII=[IP:v].
        builder.setLength(builder.length()-1);
        return builder.append("]").toString();
    }
}
