/*
 * Wraps one loaded InterstitialAd behind the NativeAdData interface so the pool can hand it out
 * like other ads. It expires 30 minutes after construction, shows the interstitial when a view is
 * registered, and relays the open, click and close events it receives from the cache's listener to
 * its own listener and to AdEventReporter.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class AdmobInterstitialWrapper implements NativeAdData {
    private InterstitialAd interstitialAd;
    private Context context;
    private AdEventListener2 listener;
    private int sid;
    private long createdTime = System.currentTimeMillis();

    public AdmobInterstitialWrapper(Context context, int sid, InterstitialAd interstitialAd) {
        this.context = context;
        this.interstitialAd = interstitialAd;
        this.sid = sid;
    }

    /**
     * Fresh for 30 minutes after construction: 1800000 ms = 30 × 60 × 1000.
     */
    public boolean isFresh() {
        return System.currentTimeMillis() - this.createdTime <= 1800000L;
    }

    @Override
    public String getNetworkName() {
        return "admobis";
    }

    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public String getPlatformName() {
        return "admobis";
    }

    @Override
    public void registerView(View view) {
        this.registerViewWithChildren(view, null);
    }


    /**
     * The views are ignored; registering shows the interstitial, but only while it is still held
     * and has finished loading. Before showing, DuAdNetwork.c.a is called with the sid when c is
     * set.
     */
    @Override
    public void registerViewWithChildren(View view, List<View> views) {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            if (DuAdNetwork.c != null) {
                DuAdNetwork.c.a(this.sid);
            }

            this.interstitialAd.show();
        }

    }

    @Override
    public void unregisterView() {
    }

    /**
     * After this, registerView shows nothing and getRawAd returns null.
     */
    @Override
    public void destroy() {
        this.interstitialAd = null;
    }

    @Override
    public int getAdType() {
        return 14;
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
        return this.interstitialAd;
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
     * Triggered when the user leaves the app from the ad: notifies the listener, then calls
     * DuAdNetwork.c.a with context and sid if c is set, then reports the click.
     */
    void onClicked() {
        if (this.listener != null) {
            this.listener.onAdClicked();
        }

        if (DuAdNetwork.c != null) {
            DuAdNetwork.c.a(this.context, this.sid);
        }
        AdEventReporter.reportInterstitialClick(this.context, this.sid);
    }

    /**
     * Triggered when the ad opens, which counts as a display.
     */
    void onOpened() {
        if (this.listener != null) {
            this.listener.onAdDisplayed();
        }

        AdEventReporter.reportInterstitialShow(this.context, this.sid);
    }

    /**
     * Triggered when the ad is dismissed; notifies the listener, then reports the close.
     */
    void onClosed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
        AdEventReporter.reportInterstitialClose(context, sid);
    }
}
