package lornevia.theme;

import android.view.View;

import com.avocarrot.androidsdk.BaseModel;

import java.util.List;

/**
 * One Avocarrot native ad ("avoc", type 15) as NativeAdData. Registering a view binds it through
 * the Avocarrot controller, which registers the impression once the view has been seen and
 * carries out its clicks.
 */
public class AvocarrotNativeAd implements NativeAdData {
    private final AvocAdPool pool;
    private final FunnelAdController<AdEventListener> controller;
    private final BaseModel model;
    private AdEventListener2 listener;

    AvocarrotNativeAd(AvocAdPool pool, FunnelAdController<AdEventListener> controller, BaseModel model) {
        this.pool = pool;
        this.controller = controller;
        this.model = model;
    }

    void onImpression() {
        if (listener != null) {
            listener.onAdDisplayed();
        }
        AdEventReporter.reportImpression(pool.context, pool.type, "avoc", 0);
    }

    void onClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
        AdEventReporter.reportAdClick(pool.context, pool.type, 0);
    }

    @Override
    public String getTitle() {
        return model.getTitle();
    }

    @Override
    public String getBody() {
        return model.getDescription();
    }

    @Override
    public String getCallToAction() {
        return model.getCtaText();
    }

    @Override
    public String getIconUrl() {
        return model.getIconUrl();
    }

    @Override
    public String getCoverImageUrl() {
        return model.getImageUrl();
    }

    @Override
    public float getStarRating() {
        return 0;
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
        return model;
    }

    @Override
    public String getNetworkName() {
        return "avoc";
    }

    @Override
    public String getPlatformName() {
        return "avoc";
    }

    @Override
    public int getPosition() {
        return pool.type;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getAdType() {
        return 15;
    }

    @Override
    public void registerView(View view) {
        registerViewWithChildren(view, null);
    }

    @Override
    public void registerViewWithChildren(View view, List<View> clickViews) {
        pool.shown = this;
        controller.bindAdView(view, model);
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setEventListener(AdEventListener2 listener) {
        this.listener = listener;
    }
}
