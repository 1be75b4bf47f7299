/*
 * Holds one loaded native ad behind the NativeAdData interface. As the AdListener of the AdLoader
 * that fetched it, it also forwards load, open, close and leave events to an AdxLoadListener.
 * setAd stores the wrapper and stamps the load time that isFresh uses. Until then, every content
 * getter returns null, or 0 for the rating.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class AdxNativeAd extends AdListener implements NativeAdData {

    /**
     * Application context, so a held ad does not keep an activity alive.
     */
    private Context context;
    private int placementId;
    private NativeAdWrapper ad;
    /**
     * Wall-clock milliseconds recorded by setAd; it stays 0 until then, which makes isFresh false.
     */
    private long loadTime;
    private AdxLoadListener loadListener;
    private AdEventListener2 callback;

    public AdxNativeAd(Context context, int placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }
    public void setAd(NativeAdWrapper ad) {
        this.ad = ad;
        loadTime = System.currentTimeMillis() ;
    }

    private boolean hasAd() {
        return ad != null;
    }

    /**
     * True only for ads set within the last hour, that is, an age from 0 up to 3,600,000 ms. A
     * negative age, as after the clock moves back, counts as stale. An ad never set has an age
     * equal to the whole current time and is stale too.
     */
    public boolean isFresh() {
        long live = System.currentTimeMillis() - loadTime;
        return live >= 0 && live < 1*60*60*1000;
    }
    /**
     * Binding a view only records a register-view event; no click handling is attached here.
     */
    @Override
    public void registerView(View view) {
        reportClick(view);
    }

    @Override
    public void registerViewWithChildren(View view, List<View> clickable) {
        reportClick(view);
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy() {
        if (ad != null)
            ad.destroy();
    }

    @Override
    public String getCoverImageUrl() {
        if (!hasAd())
            return null;
        return ad.getImageUrl();
    }

    @Override
    public String getIconUrl() {
        if (!hasAd())
            return null;
        return ad.getIconUrl();
    }

    @Override
    public String getCallToAction() {
        if (!hasAd())
            return null;
        return ad.getCallToAction();
    }

    @Override
    public String getBody() {
        if (!hasAd())
            return null;
        return ad.getBody();
    }

    @Override
    public String getTitle() {
        if (!hasAd())
            return null;
        return  ad.getHeadline();
    }

    @Override
    public float getStarRating() {
        if (!hasAd())
            return 0.0f;
        return  (float) ad.getStarRating();
    }

    @Override
    public int getAdType() {
        return 13;
    }

    @Override
    public String getAdChoicesLink() {
        return null;
    }

    private void reportClick(View view) {
        AdEventReporter.reportRegisterView(context, placementId);
    }

    @Override
    public void setEventListener(AdEventListener2 listener) {
        this.callback = listener;
    }

    @Override
    public String getNetworkName() {
        return "adx";
    }

    @Override
    public int getPosition() {
        return placementId;
    }

    /**
     * Orders ads by format: 1 for app-install, 0 for content, -2 when no wrapper is set and -10
     * for a wrapper holding neither.
     */
    @Override
    public int getPriority() {
        if (!hasAd())
            return -2;
        if (ad.hasInstallAd())
            return  1;
        if (ad.hasContentAd())
            return 0;
        return -10;
    }

    @Override
    public String getPlatformName() {
        return "adx";
    }

    public void setLoadListener(AdxLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }



    /**
     * Returns the underlying library ad, preferring the app-install ad, or null when neither is
     * present.
     */
    @Override
    public Object getRawAd() {
        NativeAd ad = null;
        if (hasAd()){
            if (this.ad.hasInstallAd())
                ad = this.ad.installAd;
            else if (this.ad.hasContentAd())
                ad = this.ad.contentAd;
        }
        return ad;
    }

    @Override
    public void onAdClosed() {
        if (loadListener != null)
            loadListener.onAdClosed();
    }

    /**
     * Failures reach the cache manager only through the load listener; without one they are
     * dropped.
     */
    @Override
    public void onAdFailedToLoad(int i) {
        if (loadListener != null)
            loadListener.onAdFailed(i);
    }

    @Override
    public void onAdLeftApplication() {
        if (loadListener != null)
            loadListener.onAdLeftApp();
    }

    /**
     * The event callback is told first, then the load listener.
     */
    @Override
    public void onAdOpened() {
        if (callback != null)
            callback.onAdClicked();
        if (loadListener != null)
            loadListener.onAdOpened();
    }

    @Override
    public void onAdLoaded() {
        if (loadListener != null)
            loadListener.onAdLoaded();
    }
}
