/*
 * Keeps loaded banner wrappers in a synchronized linked list used as a stack, so the newest banner
 * is served first. addBanner pushes to the head and pollBanner pops from the head. evictExpired
 * removes and destroys every wrapper that reports itself invalid, and returns how many valid ones
 * remain; the cache uses that count to size its next batch.
 */
package lornevia.theme;

import com.mopub.mobileads.MoPubView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** A pool for mopub banner cache */
public class BannerPool {

    private final List<MopubBannerWrapper> banners = Collections.synchronizedList(new LinkedList<MopubBannerWrapper>());

    public void addBanner(MopubBannerWrapper nativeAd) {
        if (!banners.contains(nativeAd)) {
            synchronized (banners) {
                banners.add(0, nativeAd);
            }
        }
    }

    public int evictExpired() {
        int count = 0;
        synchronized (banners){
            for (Iterator<MopubBannerWrapper> iterator = banners.iterator(); iterator.hasNext();) {
                MopubBannerWrapper wrapper = iterator.next();
                if (wrapper.isValid()) {
                    ++count;
                } else {
                    // Removal goes through the iterator so the list can shrink during the loop
                    // without a ConcurrentModificationException.
                    iterator.remove();
                    MoPubView view = (MoPubView) wrapper.getRawAd();
                    if (view != null) {
                        view.destroy();
                    }
                }
            }
        }
        return count;
    }

    // can return null
    public MopubBannerWrapper pollBanner() {
        synchronized (banners) {
            return banners.isEmpty() ? null:banners.remove(0);
        }
    }

    public void clearAll() {
       synchronized (banners){
           banners.clear();
       }
    }
}
