/*
 * Holds a group name and a serving guard time, 15000 by default. fromJson needs both "group" and a
 * long "serving_guard_time"; if either is missing or unreadable it returns null, so the default
 * only shows on objects built with the constructor.
 */
package lornevia.theme;

import org.json.JSONObject;

public class ServingGroup {
    private String group;

    private long servingGuardTime;

    public ServingGroup() {
        group = null;
        servingGuardTime = 1000 * 15;
    }

    public static ServingGroup fromJson(JSONObject json) {
        ServingGroup group = null;

        try {
            if (json != null) {
                ServingGroup parsed = new ServingGroup();
                parsed.group = json.getString("group");
                parsed.servingGuardTime = json.getLong("serving_guard_time");
                group = parsed;
            }
        } catch (Exception e) {
        }
        return group;
    }

    public String getGroup() {
        return group;
    }

    public long getServingGuardTime() {
        return servingGuardTime;
    }
}
