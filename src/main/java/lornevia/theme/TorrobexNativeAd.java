/*
 * Wraps a DisplayAd as a NativeAdData whose only content exposed here is the ad's view: the text
 * getters return null and getAdChoicesView returns ad.getView(). Impressions and clicks go to
 * AdEventReporter with the fixed name "i2wb" and the value -1998. Availability depends on this
 * wrapper's age and on the ad's own isValid().
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.torrobex.sdk.DisplayAd;

import java.util.List;

public class TorrobexNativeAd implements NativeAdData {
    /**
     * Set when the wrapper is created, so the age checked in isAvailable counts from construction
     * of this object.
     */
    private long loadTimeMillis = System.currentTimeMillis();
    private Context context;
    private DisplayAd ad;
    private int adPosition;
    private AdEventListener2 listener;

    public TorrobexNativeAd(Context context, int adPosition, DisplayAd ad) {
        this.context = context;
        this.ad = ad;
        this.adPosition = adPosition;
    }

    public boolean isAvailable() {
        // Example: with a configured cache time of 60000 ms, a wrapper created 61 seconds ago is
        // unavailable even if isValid() still returns true.
        return ad != null && (System.currentTimeMillis() - loadTimeMillis <= AdSdkConfig.getInstance(context).getCacheTime() && ad.isValid());
    }

    @Override
    public int getAdType() {
        return 22;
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
        return 4.5F;
    }

    @Override
    public void setEventListener(AdEventListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void registerView(View view) {
        registerViewWithChildren(view, null);
    }

    @Override
    public void registerViewWithChildren(View view, List<View> list) {
        // Both arguments are ignored: each call reports one impression, and no click listeners are
        // attached, so clicks are reported only when the caller invokes reportClick.
        AdEventReporter.reportImpression(context, adPosition, "i2wb", -1998L);
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {
        if (null != ad) {
            // Nulled so that a second destroy() does nothing.
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public String getPlatformName() {
        return "i2wb";
    }

    @Override
    public Object getRawAd() {
        return ad;
    }

    @Override
    public String getAdChoicesLink() {
        return null;
    }

    @Override
    public View getAdChoicesView() {
        return ad.getView();
    }

    public void reportClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
        AdEventReporter.reportClick(context, adPosition, -1998L);
    }

    @Override
    public String getNetworkName() {
        return "i2wb";
    }

    @Override
    public int getPosition() {
        return adPosition;
    }
}
