/*
 * Wraps TextViews from a trending load as native ad data for the "buzz" network. View registration
 * does nothing, and most content getters return null or 0. Freshness depends on wall-clock time
 * since construction. destroy drops the list, so getRawAd returns null afterwards.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TrendingAd implements NativeAdData {
    private ArrayList<TextView> textViews;
    /**
     * Set from wall-clock time in the constructor and used only by isFresh.
     */
    private long createdTime = 0;
    private int slotId;

    /**
     * The context argument is not stored.
     */
    public TrendingAd(Context context, int slotId, ArrayList<TextView> textViews) {
        createdTime = System.currentTimeMillis();
        this.textViews = textViews;
        this.slotId = slotId;
    }

    @Override
    public void registerView(View view) {
    }

    @Override
    public void registerViewWithChildren(View view, List<View> clickViews) {
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        textViews = null;
    }

    @Override
    public int getAdType() {
        return 6;
    }

    @Override
    public String getCoverImageUrl() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public float getStarRating() {
        return 0;
    }

    @Override
    public String getAdChoicesLink() {
        return null;
    }

    @Override
    public void setEventListener(AdEventListener2 listener) {

    }

    @Override
    public String getNetworkName() {
        return "buzz";
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getPlatformName() {
        return "buzz";
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public Object getRawAd() {
        // Returns the list passed to the constructor, or null once destroy has run.
        return textViews;
    }

    @Override
    public int getPosition() {
        return slotId;
    }

    // valid for 30 minutes after creation
    public boolean isFresh() {
        // A delta of 1,799,999 ms is fresh and 1,800,000 is not. A negative delta, from the clock
        // moving back, also counts as stale.
        long delta = (System.currentTimeMillis() - createdTime);
        return delta < 1800000L && delta >= 0;
    }

}
