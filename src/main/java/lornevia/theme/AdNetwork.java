package lornevia.theme;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Audience targeting of an ad unit ("audience_targeting"): the audience tags it is limited to.
 * No tags means every audience.
 */
public class AdNetwork {
    private final String[] tags;

    private AdNetwork(String[] tags) {
        this.tags = tags;
    }

    public static AdNetwork fromJson(JSONObject json) {
        JSONArray array = json != null ? json.optJSONArray("tags") : null;
        String[] tags = new String[array != null ? array.length() : 0];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = array.optString(i);
        }
        return new AdNetwork(tags);
    }

    public String[] getTags() {
        return tags;
    }
}
