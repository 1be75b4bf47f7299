/*
 * Adapts a PresageInterstitial to the NativeAdData interface. It has no text or image assets, so
 * the content getters return null, and registering a view shows the interstitial instead of
 * binding clicks. The load time is recorded at construction, and isReady uses it to expire the ad.
 */
package lornevia.theme;

import android.os.SystemClock;
import android.view.View;

import io.presage.interstitial.PresageInterstitial;

import java.util.List;

public class OguryInterstitialAd implements NativeAdData {
    private PresageInterstitial interstitial;
    private long loadTime;

    private int position;

    public OguryInterstitialAd(int position, PresageInterstitial interstitial) {
        this.position = position;
        this.interstitial = interstitial;
        // elapsedRealtime does not follow wall-clock changes, so a change to the system time
        // cannot skew the age check in isReady.
        this.loadTime = SystemClock.elapsedRealtime();
    }

    // A loaded interstitial is only usable for two hours.
    public boolean isReady() {
        return interstitial != null && interstitial.isLoaded()
                && SystemClock.elapsedRealtime() - loadTime < 7200000;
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
    public String getTitle() {
        return null;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public void registerView(View view) {
        registerViewWithChildren(view, null);
    }

    @Override
    public void registerViewWithChildren(View view, List<View> clickChildren) {
        // The view and the click children are ignored; the interstitial is shown only if the SDK
        // still reports it as loaded.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {
        // After this call, isReady returns false because of its null check.
        interstitial = null;
    }

    @Override
    public String getAdChoicesLink() {
        return null;
    }

    @Override
    public int getAdType() {
        return 16;
    }

    @Override
    public float getStarRating() {
        return 4.5f;
    }

    @Override
    public String getNetworkName() {
        return "ogury";
    }

    @Override
    public void setEventListener(AdEventListener2 eventListener) {

    }

    @Override
    public String getPlatformName() {
        return "ogury";
    }

    @Override
    public Object getRawAd() {
        return null;
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public int getPosition() {
        return position;
    }
}
