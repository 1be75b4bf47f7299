package lornevia.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts events per ad id.
 */
public class IdCounter {
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    public synchronized int increment(String id) {
        int count = getCount(id) + 1;
        counts.put(id, count);
        return count;
    }

    public synchronized int getCount(String id) {
        Integer count = counts.get(id);
        return count == null ? 0 : count;
    }

    public synchronized void reset(String id) {
        counts.put(id, 0);
    }

    public synchronized void remove(String id) {
        counts.remove(id);
    }
}
