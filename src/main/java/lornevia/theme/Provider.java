/*
 * Parses one provider entry from JSON. Every field is required; a missing or mistyped one makes
 * fromJson log the error and return null. After parsing, the provider id and name are written into
 * the props object taken from the input, so later readers of props see them beside the provider's
 * own properties.
 */
package lornevia.theme;

import org.json.JSONObject;

public class Provider {
    public int providerId;
    public String name;
    public String type;
    public String url;
    public JSONObject props;
    public long updatedTime;

    public static Provider fromJson(JSONObject jsonProvider) {
        try {
            Provider p = new Provider();

            p.providerId = jsonProvider.getInt("provider_id");
            p.url = jsonProvider.getString("url");
            p.updatedTime = jsonProvider.getLong("updated_time");
            p.type = jsonProvider.getString("type");
            p.name = jsonProvider.getString("name");
            p.props = jsonProvider.getJSONObject("props");

            p.props.put("provider_id", p.providerId);
            p.props.put("name", p.name);

            return p;
        } catch (Exception e) {
            Logger4.logException(e);
        }

        return null;
    }

    /**
     * True only for the exact, case-sensitive types ADTAG and ADSDK; a null type gives false.
     */
    public boolean isAdNetwork() {
        return type != null && (type.equals("ADTAG") || type.equals("ADSDK"));
    }

    /**
     * Private, so instances come only from fromJson.
     */
    private Provider() {}
}
