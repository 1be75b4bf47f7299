package lornevia.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposure tracker for the frequency caps of labels: campaigns name their cap label under tracking
 * keys (trackKey), and each impression of a persistent campaign counts for the labels of its keys
 * (trackUnit). isCapped then counts a label's impressions within a cap's period.
 */
public class ContextInfo {
    private final AdDatabase database;
    private final Map<String, String> labels = new HashMap<String, String>();
    private final Map<String, List<Long>> exposures = new HashMap<String, List<Long>>();

    public ContextInfo(AdDatabase database) {
        this.database = database;
    }

    /** Names the cap label of a tracking key. */
    public synchronized void trackKey(String key, String label) {
        if (key != null && label != null) {
            labels.put(key, label);
        }
    }

    /** Counts an impression at the given time for the labels of the keys. */
    public synchronized void trackUnit(int unitId, Set<String> keys, long time) {
        for (String key : keys) {
            String label = labels.get(key);
            if (label == null) {
                continue;
            }
            List<Long> times = exposures.get(label);
            if (times == null) {
                times = new ArrayList<Long>();
                exposures.put(label, times);
            }
            times.add(time);
        }
    }

    public synchronized String getLabel(String key) {
        return labels.get(key);
    }

    /** The impressions counted for the label at or after the given time. */
    public synchronized int countSince(String label, long since) {
        int count = 0;
        List<Long> times = exposures.get(label);
        if (times != null) {
            for (long time : times) {
                if (time >= since) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Forgets the labels of the keys; the counted impressions stay. */
    public synchronized void reset() {
        labels.clear();
    }
}
