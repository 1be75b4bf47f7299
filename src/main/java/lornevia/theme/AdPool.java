package lornevia.theme;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Thread-shared pool of DuRTB banners, served oldest first.
 */
public class AdPool {

    private final List<DuRtbWrapper> items = Collections.synchronizedList(new LinkedList<DuRtbWrapper>());

    public void add(DuRtbWrapper wrapper) {
        items.add(wrapper);
    }

    /** Returns null when the pool is empty. */
    public DuRtbWrapper poll() {
        synchronized (items) {
            return items.isEmpty() ? null : items.remove(0);
        }
    }

    public int size() {
        return items.size();
    }

    /** Destroys the pooled banners and empties the pool. */
    public void release() {
        synchronized (items) {
            for (DuRtbWrapper wrapper : items) {
                wrapper.destroy();
            }
            items.clear();
        }
    }
}
