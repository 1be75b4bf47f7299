/*
 * Orders AdHolder values for a PriorityQueue so the preferred holder polls first: higher ad id,
 * then higher score, then holders with ad data ahead of those without.
 */
package lornevia.theme;

import java.util.Comparator;

class AdHolderComparator implements Comparator {
    public int compare(Object obj1, Object obj2) {
        return compareAdHolders((AdHolder) obj1, (AdHolder) obj2);
    }

    public int compareAdHolders(AdHolder holder1, AdHolder holder2) {

        // A negative result puts holder1 first. For example, ids 7 and 3 give 3 - 7 = -4, so id 7
        // comes first.
        if (holder2.getAdId() != holder1.getAdId()) {
            return holder2.getAdId() - holder1.getAdId();
        } else if (Math.abs(holder1.getScore() - holder2.getScore()) > 0.0001) {
            return holder2.getScore() > holder1.getScore() ? 1 : -1;
        }

        AdData2 adData1 = holder1.getAdData();
        AdData2 adData2 = holder2.getAdData();

        if (adData1 != null || adData2 == null) {
            if (adData1 != null && adData2 == null) {
                return -1;
            }
        } else {
            return 1;
        }

        // From here on, either both holders have ad data or neither does. When neither does, lower
        // priority and then narrower width come first.
        if (adData1 == null) {
            PlacementSettings creative1 = holder1.getNativeAd();
            PlacementSettings creative2 = holder2.getNativeAd();

            if (creative1.getPriority() != creative2.getPriority()) {
                return creative1.getPriority() > creative2.getPriority() ? 1 : -1;
            }

            return creative1.getWidth() - creative2.getWidth();
        }

        // When both have ad data, larger size comes first, then shorter duration, then larger
        // capacity.
        if (holder2.getSize() != holder1.getSize()) {
            return holder2.getSize() - holder1.getSize() > 0 ? 1 : -1;
        } else if (holder2.getDuration() != holder1.getDuration()) {
            return holder2.getDuration() - holder1.getDuration() > 0 ? -1 : 1;
        }

        return holder2.getCapacity() - holder1.getCapacity();
    }
}
