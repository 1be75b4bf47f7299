/*
 * Parses one ad group. Every top-level key other than "name" whose upper-cased form is a valid
 * MediaType2 becomes a placement mapped to its AdTypeSpec, and the "AD_RULE" object becomes an
 * AdBreakConfig. A failure on one key goes to Logger4.log and only that key is skipped, so a group
 * survives bad entries.
 */
package lornevia.theme;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdGroupConfig {
    public String name = null;

    public Map<MediaType2, AdTypeSpec> configsByPlacement = new HashMap<>();

    private AdBreakConfig adRule = null;

    public static AdGroupConfig fromJson(JSONObject json) {

        AdGroupConfig groupConfig = null;

        if (json != null) {

            JSONArray names = json.names();

            AdGroupConfig config = new AdGroupConfig();

            config.name = json.optString("name");

            // optString gives an empty string for a missing name, so in practice only an object
            // with no keys, where names() is null, returns null here.
            if (config.name != null && names != null) {
                for (int i = 0; i < names.length(); i++) {
                    try {
                        String type = names.getString(i);

                        if (type.equals("name") || !MediaType2.isValidName(type.toUpperCase())) {
                            continue;
                        }

                        config.configsByPlacement.put(MediaType2.valueOf(type.toUpperCase()), AdTypeSpec.fromJson(json.getJSONObject(type)));
                    } catch (Exception e) {
                        Logger4.log(e);
                    }
                }

                try {
                    config.adRule = AdBreakConfig.fromJson(json.optJSONObject("AD_RULE"));
                } catch (Exception e) {
                    Logger4.log(e);
                }
                groupConfig = config;
            }
        }

        return groupConfig;
    }

    public AdBreakConfig getAdRule() {
        return adRule;
    }

    public AdTypeSpec getConfig(MediaType2 pType) {
        return configsByPlacement.get(pType);
    }

}
