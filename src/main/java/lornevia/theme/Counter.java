/*
 * Sparse integer counter keyed by an int, which addCount calls a day, that round-trips through
 * JSON objects whose keys are those ints written as strings. fromJson drops keys below a minimum,
 * toJson turns an empty counter into null, and getTotal sums every stored value.
 */
package lornevia.theme;

import android.util.SparseIntArray;

import java.util.Iterator;

import org.json.JSONObject;

public class Counter {
    private SparseIntArray counts = null;

    public Counter() {
        counts = new SparseIntArray();
    }

    /**
     * A key that is not an integer, or a value that is not an int, makes the whole parse return
     * null; keys below minKey are skipped, so with minKey 10 the object {"8":1,"12":4} yields only
     * 12→4.
     */
    public static Counter fromJson(JSONObject object, int minKey) {
        try {
            Counter counter = new Counter();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int k = Integer.parseInt(key);
                if (k >= minKey) {
                    counter.counts.put(k, object.getInt(key));
                }
            }
            return counter;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject toJson(Counter counter) {
        if (counter == null || counter.counts == null || counter.counts.size() == 0) {
            // Return null for null instance and empty object.
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < counter.counts.size(); i++) {
                int key = counter.counts.keyAt(i);
                int val = counter.counts.valueAt(i);
                object.put(String.valueOf(key), val);
            }
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    public void addCount(int day, int delta) {
        // SparseIntArray.get gives 0 for an absent key, so the first add for a day stores just
        // delta.
        int count = counts.get(day);
        counts.put(day, count + delta);
    }

    public int getTotal() {
        int c = 0;
        if (counts != null) {
            for (int i = 0; i < counts.size(); i++) {
                c += counts.valueAt(i);
            }
        }
        return c;
    }

    @Override public String toString() {
        if (counts == null) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        ret.append("[");
        for (int i = 0; i < counts.size(); i++) {
            ret.append(String.format("{%d : %d}", counts.keyAt(i), counts.valueAt(i)));
        }
        return ret.append("]").toString();
    }
}
