package lornevia.theme;

import com.duapps.ad.AdError;

/**
 * Listener of the ad SDK's internals. A controller tells it that an ad was handed out
 * (onAdDelivered(NativeAdData)), that a cache loaded, or that a load failed; an ad's wrapper tells
 * it that the ad was clicked, opened, displayed or dismissed. Every method but onAdOpened does
 * nothing by default.
 */
public abstract class AdEventListener2 {

    /** A cache finished loading. */
    public void onAdLoaded() {
    }

    /** An ad was taken from the cache and is handed out. */
    public void onAdDelivered(NativeAdData ad) {
    }

    public void onAdFailed(AdError error) {
    }

    public void onAdClicked() {
    }

    /** The ad opened its page over the app (an AdMob native ad's click); counts as a click by default. */
    public void onAdOpened() {
        onAdClicked();
    }

    public void onAdDisplayed() {
    }

    public void onAdDismissed() {
    }
}
