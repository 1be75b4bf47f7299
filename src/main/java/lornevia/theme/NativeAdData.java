package lornevia.theme;

import android.view.View;

import java.util.List;

/**
 * One loaded ad of any network, as the ad SDK hands it out: its texts and images for a card, the
 * network it came from, and the calls that bind it to a view (registering shows an interstitial,
 * or makes a card clickable). Each network has its own wrapper.
 */
public interface NativeAdData {

    String getTitle();

    String getBody();

    String getCallToAction();

    String getIconUrl();

    String getCoverImageUrl();

    float getStarRating();

    String getAdChoicesLink();

    View getAdChoicesView();

    /** The network's own ad object. */
    Object getRawAd();

    /** The network name as the strategy lists it ("download", "fbis", "admob" ...). */
    String getNetworkName();

    String getPlatformName();

    /** The sid the ad was loaded for. */
    int getPosition();

    int getPriority();

    /** The SDK's channel type: 1 download, 2 facebook, 4 admob, 5 mopub, 14 admobis, 17 fbis ... */
    int getAdType();

    void registerView(View view);

    void registerViewWithChildren(View view, List<View> clickViews);

    void unregisterView();

    void destroy();

    /** Receives the ad's click, display and dismiss events. */
    void setEventListener(AdEventListener2 listener);

    /** The listener set last, or null (also where the ad doesn't keep it). */
    default AdEventListener2 getEventListener() {
        return null;
    }
}
