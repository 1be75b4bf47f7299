package lornevia.theme;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Thread-shared queue of Facebook interstitial wrappers. The newest is served first.
 */
public class AdQueue {

    private final List<FbInterstitialWrapper> items = Collections.synchronizedList(new LinkedList<FbInterstitialWrapper>());

    public void push(FbInterstitialWrapper wrapper) {
        synchronized (items) {
            if (!items.contains(wrapper)) {
                items.add(0, wrapper);
            }
        }
    }

    /** Drops expired wrappers and counts the rest. */
    public int purgeAndCount() {
        synchronized (items) {
            for (Iterator<FbInterstitialWrapper> it = items.iterator(); it.hasNext(); ) {
                if (!it.next().isValid()) {
                    it.remove();
                }
            }
            return items.size();
        }
    }

    /** Returns null when the queue is empty. */
    public FbInterstitialWrapper poll() {
        synchronized (items) {
            return items.isEmpty() ? null : items.remove(0);
        }
    }

    public void clear() {
        items.clear();
    }
}
