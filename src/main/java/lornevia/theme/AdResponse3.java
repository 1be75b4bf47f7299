package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of a placement group that could be served now: their number and their total duration.
 */
public class AdResponse3 {
    private final String placementGroup;
    private final List<AdData2> ads = new ArrayList<AdData2>();

    public AdResponse3(String placementGroup) {
        this.placementGroup = placementGroup;
    }

    public void addAd(AdData2 ad) {
        ads.add(ad);
    }

    public int count() {
        return ads.size();
    }

    /** The number of ads ready for the group. */
    public int getProgress() {
        return ads.size();
    }

    /** The total duration of the ready ads in milliseconds; ads without one count 0. */
    public long getTotal() {
        long total = 0;
        for (AdData2 ad : ads) {
            total += Math.max(0, ad.getDurationMs());
        }
        return total;
    }

    public List<AdData2> getAds() {
        return ads;
    }

    public String getPlacementGroup() {
        return placementGroup;
    }
}
