/*
 * Named collection of Counter instances, one per label, whose JSON form nests each counter's
 * object under its label. increment creates a counter the first time a label is used, and fromJson
 * and toJson hand each entry to Counter's own conversion, returning null when the whole conversion
 * fails.
 */
package lornevia.theme;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CounterMap {
    private Map<String, Counter> counters = null;

    public CounterMap() {
        counters = new HashMap<String, Counter>();
    }

    public static CounterMap fromJson(JSONObject object, int minKey) {
        try {
            CounterMap map = new CounterMap();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Counter counter = Counter.fromJson(object.getJSONObject(key), minKey);
                // A counter that fails to parse is dropped on its own, but a value that is not a
                // JSON object throws and makes the whole map null.
                if (counter == null) continue;
                map.counters.put(key, counter);
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject toJson(CounterMap map) {
        if (map == null) return null;
        try {
            JSONObject object = new JSONObject();
            if (map.counters != null) {
                for (String key : map.counters.keySet()) {
                    Counter counter = map.counters.get(key);
                    if (counter == null) continue;
                    JSONObject counterObj = Counter.toJson(counter);
                    // Counter.toJson returns null for an empty counter, so labels with no counts
                    // are left out of the output.
                    if (counterObj == null) continue;
                    object.put(key, counterObj);
                }
            }
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    public Counter getCounter(String key) {
        return counters == null ? null : counters.get(key);
    }

    public void increment(String label, int day, int delta) {
        if (counters != null) {
            if (!counters.containsKey(label)) {
                counters.put(label, new Counter());
            }
            counters.get(label).addCount(day, delta);
        }
    }
}
