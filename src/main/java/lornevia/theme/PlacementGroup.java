/*
 * Named group of placements that share one ad type, one group type and a blocking flag. fromJson
 * reads the name, the type, an optional group_type and the blocking flag, derives a group type
 * from the ad type when none is usable, and builds one Placement per listed name carrying the
 * group's types. A missing name, type or placements array makes it return null.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacementGroup {
    private String name = null;
    private AdType type = null;
    private GroupType groupType = null;
    private List<Placement> placements = null;
    private boolean blocking = false;

    public PlacementGroup(AdType type, GroupType groupType, String name, boolean blocking) {
        placements = new ArrayList<Placement>();
        this.type = type;
        this.groupType = groupType;
        this.name = name;
        this.blocking = blocking;
    }

    public static PlacementGroup fromJson(JSONObject json) {
        try {
            String name = json.getString("name");
            String typeStr = json.getString("type");
            // A missing group_type becomes null, which GroupType.parse turns into UNKNOWN.
            String groupTypeStr = json.has("group_type") ? json.getString("group_type") : null;

            AdType type = AdType.parse(typeStr);
            // optBoolean gives false when blocking is absent.
            boolean blocking = json.optBoolean("blocking");

            GroupType groupType = GroupType.parse(groupTypeStr);
            // A group type is derived only when it is UNKNOWN: for example, type stream with no
            // group_type gives STREAM, while native or card stays UNKNOWN.
            if (groupType == GroupType.UNKNOWN && type != null) {
                switch (type) {
                    case SPLASH:
                        groupType = GroupType.SPLASH;
                        break;
                    case STREAM:
                        groupType = GroupType.STREAM;
                        break;
                    case CONTENT:
                        groupType = GroupType.CONTENT;
                        break;
                    default:
                        groupType = GroupType.UNKNOWN;
                        break;
                }
            }

            PlacementGroup ret = new PlacementGroup(type, groupType, name, blocking);
            JSONArray jsonPlacements = json.getJSONArray("placements");
            for (int i = 0, N = jsonPlacements.length(); i < N; i++) {
                ret.addPlacement(new Placement(type, groupType, jsonPlacements.getString(i)));
            }

            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public AdType getType() {
        return type;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public List<Placement> getPlacements() {
        return placements;
    }

    /**
     * Appends without checking for a duplicate name.
     */
    public void addPlacement(Placement placement) {
        placements.add(placement);
    }

    /**
     * Linear scan comparing names exactly, case-sensitively; returns false when none match.
     */
    public boolean containsPlacement(String name) {
        if (placements != null) {
            for (Placement p : placements) {
                if (p.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
