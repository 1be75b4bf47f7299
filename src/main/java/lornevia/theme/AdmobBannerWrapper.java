/*
 * Wraps one loaded banner AdView behind the NativeAdData interface, with no text or image fields,
 * and records its creation time so the cache can expire it. Shows and clicks are reported through
 * AdEventReporter, and clicks also go to the listener the cache sets.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.List;

public class AdmobBannerWrapper implements NativeAdData {
    private AdView adView;
    private Context context;
    private AdEventListener2 listener;
    private int sid;
    private long createdTime = System.currentTimeMillis();

    public AdmobBannerWrapper(Context context, int sid, AdView adView) {
        this.context = context;
        this.adView = adView;
        this.sid = sid;
    }

    /**
     * Fresh for two hours after construction: 7200000 ms = 2 × 60 × 60 × 1000.
     */
    public boolean isFresh() {
        return System.currentTimeMillis() - this.createdTime <= 7200000L;
    }

    @Override
    public String getNetworkName() {
        return "admobb";
    }

    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public String getPlatformName() {
        return "admobb";
    }

    @Override
    public void registerView(View view) {
        this.registerViewWithChildren(view, null);
    }

    /**
     * Only reports a show; the passed views are not used, and the banner itself is the AdView
     * returned by getRawAd.
     */
    @Override
    public void registerViewWithChildren(View view, List<View> views) {
        AdEventReporter.reportAdShow(this.context, this.sid, "admobb", -1996L);
    }

    @Override
    public void unregisterView() {
    }

    /**
     * Can be called more than once: the AdView is destroyed the first time and cleared, after
     * which getRawAd returns null.
     */
    @Override
    public void destroy() {
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }

    }

    @Override
    public int getAdType() {
        return 11;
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
    public Object getRawAd() {
        return adView;
    }

    @Override
    public float getStarRating() {
        return 4.5F;
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public String getAdChoicesLink() {
        return null;
    }

    @Override
    public int getPosition() {
        return this.sid;
    }

    @Override
    public void setEventListener(AdEventListener2 listener) {
        this.listener = listener;
    }

    /**
     * Called from the cache's AdView listener when the ad opens; notifies the listener before
     * reporting the click.
     */
    public void onClicked() {
        if (this.listener != null) {
            this.listener.onAdClicked();
        }

        AdEventReporter.reportAdClick(this.context, this.sid, -1996L);
    }
}
