/*
 * Named numeric rule parsed from JSON into single integer values and two-element ranges, together
 * with the smallest and largest bound seen. fromJson returns null for a null object, an empty
 * name, a missing values array, or any parse failure.
 */
package lornevia.theme;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rule {
    private String name = null;
    private Set<Integer> values = null;
    private Set<Integer[]> ranges = null;

    /**
     * If no entries are parsed, min stays Integer.MAX_VALUE and max stays Integer.MIN_VALUE.
     */
    private int minValue = Integer.MAX_VALUE;
    private int maxValue = Integer.MIN_VALUE;

    public Rule(
            String name,
            Set<Integer> values,
            Set<Integer[]> ranges,
            int minValue,
            int maxValue) {

        this.name = name;
        this.values = values;
        this.ranges = ranges;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public static Rule fromJson(JSONObject json) {
        try {
            if (json == null) {
                return null;
            }

            int minValue = Integer.MAX_VALUE;
            int maxValue = Integer.MIN_VALUE;

            String name = json.optString("name");
            JSONArray array = json.optJSONArray("values");
            if (name.length() == 0 || array == null) {
                return null;
            }

            Set<Integer> values = new HashSet<Integer>();
            // Arrays compare by identity, so equal ranges are not merged in this set.
            Set<Integer[]> ranges = new HashSet<Integer[]>();

            for (int i = 0; i < array.length(); i++) {
                // Each entry is either a plain number or a nested array; a plain entry that is not
                // numeric reads as 0 through optInt.
                JSONArray subArray = array.optJSONArray(i);
                if (subArray == null) {
                    int v = array.optInt(i);
                    values.add(v);
                    if (v < minValue) {
                        minValue = v;
                    }
                    if (v > maxValue) {
                        maxValue = v;
                    }
                    continue;
                }

                // Nested arrays that do not have exactly two elements are ignored and do not
                // affect min or max.
                if (subArray.length() != 2) {
                    continue;
                }

                Integer[] range = new Integer[]{ subArray.getInt(0), subArray.getInt(1) };
                ranges.add(range);

                // Only the first bound can lower the minimum and only the second can raise the
                // maximum; for values [3, [5, 9]] the rule gets min 3 and max 9.
                if (range[0] < minValue) {
                    minValue = range[0];
                }

                if (range[1] > maxValue) {
                    maxValue = range[1];
                }
            }

            return new Rule(name, values, ranges, minValue, maxValue);
        } catch (Exception ignore) {
            return null;
        }
    }

    public int getMin() {
        return minValue;
    }

    public int getMax() {
        return maxValue;
    }

    public String getName() {
        return name;
    }
}
