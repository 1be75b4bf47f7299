/*
 * Holds loaded banner wrappers in a synchronized linked list used as a stack: add pushes at the
 * front and poll takes from the front, so the newest banner comes out first. countValid doubles as
 * the expiry sweep, removing and destroying stale entries while it counts.
 */
package lornevia.theme;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdmobBannerQueue {

    private final List<AdmobBannerWrapper> wrappers = Collections.synchronizedList(new LinkedList<AdmobBannerWrapper>());

    public void add(AdmobBannerWrapper wrapper) {
        // A wrapper already present, by equals, is not added again.
        if (!this.wrappers.contains(wrapper)) {
            synchronized (wrappers) {
                wrappers.add(0, wrapper);
            }
        }
    }

    public int countValid() {
        int count = 0;
        synchronized (this.wrappers) {
            Iterator iterator = this.wrappers.iterator();

            while (iterator.hasNext()) {
                AdmobBannerWrapper wrapper = (AdmobBannerWrapper) iterator.next();
                if (wrapper.isFresh()) {
                    count++;
                } else {
                    iterator.remove();
                    wrapper.destroy();
                }
            }

            return count;
        }
    }

    public AdmobBannerWrapper poll() {
        synchronized (this.wrappers) {
            // Gives null on an empty queue instead of throwing.
            return this.wrappers.isEmpty() ? null : this.wrappers.remove(0);
        }
    }

    public void clear() {
        synchronized (this.wrappers) {
            this.wrappers.clear();
        }
    }
}
