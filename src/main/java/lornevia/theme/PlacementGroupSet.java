/*
 * Collection of placement groups built from a JSON snapshot that carries an update time, kept in
 * three views: the groups in insertion order, the set of group names, and a map from each
 * placement name to its group. addGroup keeps the three views in step, and lookups by group name
 * or by placement name read from them.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacementGroupSet {
    private List<PlacementGroup> groups = null;
    private HashSet<String> names = null;
    private Map<String, PlacementGroup> placements = null;
    private long updatedTime;

    public PlacementGroupSet() {
        groups = new ArrayList<PlacementGroup>();
        placements = new HashMap<String, PlacementGroup>();
        names = new HashSet<String>();
        updatedTime = 0;
    }

    public static PlacementGroupSet fromJson(JSONObject json) {
        try {
            PlacementGroupSet ret = new PlacementGroupSet();

            // A missing updated_time or groups array makes fromJson return null, while groups that
            // fail to parse are skipped one by one.
            long modified = json.getLong("updated_time");
            ret.updatedTime = modified;

            JSONArray array = json.getJSONArray("groups");
            for (int i = 0, N = array.length(); i < N; i++) {
                PlacementGroup group = PlacementGroup.fromJson(array.getJSONObject(i));
                if (group == null) {
                    continue;
                }
                ret.addGroup(group);
            }

            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public List<PlacementGroup> getGroups() {
        return groups;
    }

    public void addGroup(PlacementGroup group) {
        groups.add(group);
        names.add(group.getName());
        // Update the map for placement name to group object.
        for (Placement placement : group.getPlacements()) {
            // If two groups list the same placement name, the group added last wins here.
            placements.put(placement.getName(), group);
        }
    }

    public HashSet<String> getGroupNames() {
        return names;
    }

    public PlacementGroup findGroup(String name) {
        // Returns the first group in insertion order whose name matches, even though the name set
        // keeps only one copy of a duplicate name.
        if (groups != null && name != null) {
            for (PlacementGroup group : groups) {
                if (group.getName().equals(name)) {
                    return group;
                }
            }
        }
        return null;
    }

    public PlacementGroup getGroupByPlacement(String placement) {
        return placements != null ? placements.get(placement) : null;
    }
}
