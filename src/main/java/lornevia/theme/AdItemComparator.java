/*
 * Orders AssetDownloadItem objects for sorting: items that are not visible come first, then items
 * with more retries, then older lastUsed times; the raw compare casts both arguments and delegates
 * to compareByPriority.
 */
package lornevia.theme;

import java.util.Comparator;

public class AdItemComparator implements Comparator {

    /**
     * Any argument that is not an AssetDownloadItem throws ClassCastException.
     */
    @Override
    public int compare(Object o1, Object o2) {
        return compareByPriority((AssetDownloadItem) o1, (AssetDownloadItem) o2);
    }


    public int compareByPriority(AssetDownloadItem obj1, AssetDownloadItem obj2) {
        int ret = 0;
        if (obj1.isVisible() && !obj2.isVisible()) {
            ret = 1;
        } else if (!obj1.isVisible() && obj2.isVisible()) {
            ret = -1;
        } else {
            if (obj1.getRetries() != obj2.getRetries()) {
                // The reversed subtraction puts more retries first: obj1 at 1 and obj2 at 3 give
                // 2, so obj1 sorts after obj2.
                ret = obj2.getRetries() - obj1.getRetries();
            } else {
                ret = Long.compare(obj1.getLastUsed(), obj2.getLastUsed());
            }
        }
        return ret;
    }
}
