/*
 * Represents one ad shown inside a TaboolaView and exposes it through the NativeAdData interface.
 * The text, image and rating getters return null or zero, and getRawAd hands back the view itself.
 * Registering a view reports a show through AdEventReporter. reportClick notifies any set listener
 * and reports a click. isFresh lets pools discard ads past their age limit, and destroy resets and
 * lets go of the view.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;

import java.util.List;

public class TaboolaAd implements NativeAdData {
    private static final String TAG = TaboolaAd.class.getSimpleName();
    private AdEventListener2 clickListener;
    /**
     * Creation time in epoch milliseconds, which isFresh compares with the current clock.
     */
    private long createdAt = System.currentTimeMillis();
    private Context context;
    private int sid;
    private TaboolaView webLoader;

    public TaboolaAd(Context context, int sid, TaboolaView webView) {
        this.context = context;
        this.sid = sid;
        this.webLoader = webView;
    }

    @Override // lornevia.theme.NativeAdData
    public void registerView(View view) {
        registerViewWithChildren(view, null);
    }

    @Override // lornevia.theme.NativeAdData
    public void registerViewWithChildren(View adView, List<View> clickableViews) {
        AdEventReporter.reportShow(this.context, this.sid, 10399L);
        DxLogger.logDebug(TAG, "######## reportTaboolaShow");
    }

    @Override // lornevia.theme.NativeAdData
    public void unregisterView() {
    }

    @Override // lornevia.theme.NativeAdData
    public void destroy() {
        // After destroy, webLoader is null, so getRawAd returns null and a second destroy does
        // nothing.
        if (this.webLoader != null) {
            this.webLoader.reset();
            this.webLoader = null;
        }
    }

    @Override // lornevia.theme.NativeAdData
    public int getAdType() {
        return 18;
    }

    @Override // lornevia.theme.NativeAdData
    public String getCoverImageUrl() {
        return null;
    }

    @Override // lornevia.theme.NativeAdData
    public String getIconUrl() {
        return null;
    }

    @Override // lornevia.theme.NativeAdData
    public String getCallToAction() {
        return null;
    }

    @Override // lornevia.theme.NativeAdData
    public String getBody() {
        return null;
    }

    @Override // lornevia.theme.NativeAdData
    public String getTitle() {
        return null;
    }

    @Override // lornevia.theme.NativeAdData
    public float getStarRating() {
        return 0.0f;
    }

    @Override // lornevia.theme.NativeAdData
    public void setEventListener(AdEventListener2 clickListener) {
        this.clickListener = clickListener;
    }

    @Override // lornevia.theme.NativeAdData
    public String getNetworkName() {
        return "tbw";
    }

    @Override // lornevia.theme.NativeAdData
    public int getPriority() {
        return 0;
    }

    @Override // lornevia.theme.NativeAdData
    public String getPlatformName() {
        return "tbw";
    }

    @Override // lornevia.theme.NativeAdData
    public String getAdChoicesLink() {
        return null;
    }

    @Override // lornevia.theme.NativeAdData
    public Object getRawAd() {
        return this.webLoader;
    }

    @Override // lornevia.theme.NativeAdData
    public View getAdChoicesView() {
        return null;
    }

    // an ad stays usable for two hours after creation
    public boolean isFresh() {
        // Example: an ad created at T is still fresh at exactly T + 7200000 ms because of <=, and
        // stale one millisecond later.
        return System.currentTimeMillis() - this.createdAt <= 7200000L;
    }

    /**
     * The listener is optional; AdEventReporter receives the click whether or not one is set.
     */
    public void reportClick() {
        if (this.clickListener != null) {
            this.clickListener.onAdClicked();
        }
        AdEventReporter.reportClick(this.context, this.sid, 10399L);
        DxLogger.logDebug(TAG, "######## reportTaboolaClick");
    }

    @Override // lornevia.theme.NativeAdData
    public int getPosition() {
        // The position is the sid given to the constructor.
        return this.sid;
    }
}
