/*
 * Adapts one loaded Facebook InterstitialAd to the NativeAdData interface served by the cache. It
 * records its creation time for an expiry check, shows the interstitial when a view is registered,
 * and relays display, click and dismiss events from FbAdListener to an optional listener. Each of
 * those events is also reported to AdEventReporter under the sid. Text, image and ad-choices
 * getters return null; the others return fixed values or the sid and raw ad.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.facebook.ads.InterstitialAd;

import java.util.List;

public class FbInterstitialWrapper implements NativeAdData {

    private Context context;
    private InterstitialAd interstitialAd;
    /**
     * Set when the wrapper is built, which happens in onAdLoaded, so age counts from load success.
     */
    private long loadTime = System.currentTimeMillis();
    private AdEventListener2 listener;
    private int sid;

    public FbInterstitialWrapper(Context context, int adId, InterstitialAd interstitialAd) {
        this.context = context;
        this.interstitialAd = interstitialAd;
        this.sid = adId;
    }

    // an ad stays valid for 30 minutes after loading
    public boolean isValid() {
        // 1800000 ms is 30 × 60 × 1000. An ad loaded 31 minutes ago returns false, and obtainAd
        // discards it.
        return System.currentTimeMillis() - loadTime <= 1800000L;
    }

    @Override
    public void setEventListener(AdEventListener2 l) {
        this.listener = l;
    }

    @Override
    public void registerView(View container) {
        registerViewWithChildren(container, null);
    }

    @Override
    public void registerViewWithChildren(View container, List<View> clickables) {
        // Neither the container nor the clickables are used; registering just shows the
        // full-screen ad, and only once the SDK reports it loaded.
        if (interstitialAd == null || !interstitialAd.isAdLoaded())
            return;
        interstitialAd.show();
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {
        if (interstitialAd != null)
            interstitialAd.destroy();
    }

    void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
        // The report is sent even when no listener is set; the same holds for display and dismiss.
        AdEventReporter.reportClick(context, sid);
    }

    void onAdDisplayed() {
        if (listener != null) {
            listener.onAdDisplayed();
        }
        AdEventReporter.reportImpression(context, sid);
    }

    void onAdDismissed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
        AdEventReporter.reportDismiss(context, sid);
    }

    @Override
    public float getStarRating() {
        return (float) 4.5;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getCoverImageUrl() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public int getAdType() {
        return 17;
    }

    @Override
    public String getNetworkName() {
        return "fbis";
    }

    @Override
    public String getPlatformName() {
        return "fbis";
    }

    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public int getPosition() {
        // The position is the sid passed in at construction.
        return sid;
    }

    @Override
    public Object getRawAd() {
        return interstitialAd;
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public String getAdChoicesLink() {
        return null;
    }
}
