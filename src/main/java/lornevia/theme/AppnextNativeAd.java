package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.appnext.nativeads.NativeAd;

import java.util.List;

/**
 * One Appnext native ad ("appnextsdk", type 19) as NativeAdData. Its load callback hears onUpdate
 * when the ad loaded, onSuccess when it was clicked, and onFail.
 */
public class AppnextNativeAd implements NativeAdData {
    private final Context context;
    private final int sid;
    private final NativeAd nativeAd;
    private DuRtbCallback loadCallback;
    private AdEventListener2 listener;
    private long loadTime;

    public AppnextNativeAd(Context context, String placementId, int sid) {
        this.context = context;
        this.sid = sid;
        this.nativeAd = new NativeAd(context, placementId);
    }

    public void setLoadCallback(DuRtbCallback callback) {
        this.loadCallback = callback;
    }

    public void loadAd() {
        nativeAd.setListener(new NativeAd.Listener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                loadTime = System.currentTimeMillis();
                if (loadCallback != null) loadCallback.onUpdate(AppnextNativeAd.this, false);
            }

            @Override
            public void onAdClicked(NativeAd ad) {
                if (listener != null) listener.onAdClicked();
                AdEventReporter.reportAdClick(context, sid, 0);
                if (loadCallback != null) loadCallback.onSuccess(AppnextNativeAd.this);
            }

            @Override
            public void onImpression(NativeAd ad) {
                if (listener != null) listener.onAdDisplayed();
                AdEventReporter.reportAdShow(context, sid, "appnextsdk", 0);
            }

            @Override
            public void onError(NativeAd ad, String error) {
                if (loadCallback != null) loadCallback.onFail(1001, error);
            }
        });
        nativeAd.loadAd();
    }

    /** Loaded less than an hour ago. */
    public boolean isFresh() {
        long age = System.currentTimeMillis() - loadTime;
        return loadTime > 0 && age >= 0 && age < 3600000L;
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getBody() {
        return nativeAd.getAdDescription();
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getCTAText();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getIconURL();
    }

    @Override
    public String getCoverImageUrl() {
        return nativeAd.getWideImageURL();
    }

    @Override
    public float getStarRating() {
        return 4.5f;
    }

    @Override
    public String getAdChoicesLink() {
        return null;
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public Object getRawAd() {
        return nativeAd;
    }

    @Override
    public String getNetworkName() {
        return "appnextsdk";
    }

    @Override
    public String getPlatformName() {
        return "appnextsdk";
    }

    @Override
    public int getPosition() {
        return sid;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getAdType() {
        return 19;
    }

    @Override
    public void registerView(View view) {
        nativeAd.registerClickableView(view);
    }

    @Override
    public void registerViewWithChildren(View view, List<View> clickViews) {
        if (clickViews == null || clickViews.isEmpty()) {
            registerView(view);
            return;
        }
        for (View clickView : clickViews) {
            nativeAd.registerClickableView(clickView);
        }
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        nativeAd.destroy();
    }

    @Override
    public void setEventListener(AdEventListener2 listener) {
        this.listener = listener;
    }
}
