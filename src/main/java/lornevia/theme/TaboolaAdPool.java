/*
 * Thread-safe stack of TaboolaAd objects. add pushes onto the head and poll pops from the head, so
 * the newest ad comes out first. countValid also purges stale ads as it counts.
 */
package lornevia.theme;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaboolaAdPool {
    private final List<TaboolaAd> ads = Collections.synchronizedList(new LinkedList());

    public void add(TaboolaAd ad) {
        // Skips an ad that equals one already in the pool.
        if (!this.ads.contains(ad)) {
            synchronized (this.ads) {
                this.ads.add(0, ad);
            }
        }
    }

    public int countValid() {
        synchronized (this.ads) {
            int count = 0;
            Iterator<TaboolaAd> iterator = this.ads.iterator();
            while (iterator.hasNext()) {
                TaboolaAd ad = iterator.next();
                if (ad.isFresh()) {
                    count++;
                } else {
                    // Stale ads are removed during the count, so the list shrinks to what was
                    // fresh at this check.
                    iterator.remove();
                }
            }
            return count;
        }
    }

    public TaboolaAd poll() {
        TaboolaAd remove;
        synchronized (this.ads) {
            // Returns null on an empty pool instead of throwing.
            remove = this.ads.isEmpty() ? null : this.ads.remove(0);
        }
        return remove;
    }

    public void clear() {
        synchronized (this.ads) {
            this.ads.clear();
        }
    }
}
