package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.AdData;

import java.util.List;

/**
 * An ad of the SDK's own ad server (feed, download, online, dlh, inmobi, cmbrand channels) as
 * NativeAdData. Registering a view counts a show and makes the view open the ad when clicked.
 */
public class TaboolaCachedAd implements NativeAdData, View.OnClickListener {
    private final Context context;
    private final AdData adData;
    private AdEventListener2 listener;
    private View registeredView;

    public TaboolaCachedAd(Context context, AdData adData, AdEventListener2 listener) {
        this.context = context;
        this.adData = adData;
        this.listener = listener;
    }

    @Override
    public String getTitle() {
        return adData.b;
    }

    @Override
    public String getBody() {
        return adData.e;
    }

    @Override
    public String getCallToAction() {
        return adData.C;
    }

    @Override
    public String getIconUrl() {
        return adData.g;
    }

    @Override
    public String getCoverImageUrl() {
        return adData.r;
    }

    @Override
    public float getStarRating() {
        return adData.k;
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
        return adData;
    }

    @Override
    public String getNetworkName() {
        return adData.z;
    }

    @Override
    public String getPlatformName() {
        return "du";
    }

    @Override
    public int getPosition() {
        return adData.y;
    }

    @Override
    public int getPriority() {
        return adData.A;
    }

    /** 1 for the download channels, 3 inmobi, 7 feed, 12 cmbrand. */
    @Override
    public int getAdType() {
        if ("inmobi".equals(adData.z)) {
            return 3;
        } else if ("taboola".equals(adData.z)) {
            return 7;
        } else if ("cmbrand".equals(adData.z)) {
            return 12;
        }
        return 1;
    }

    @Override
    public void registerView(View view) {
        registerViewWithChildren(view, null);
    }

    @Override
    public void registerViewWithChildren(View view, List<View> clickViews) {
        unregisterView();
        registeredView = view;
        if (view != null) {
            view.setOnClickListener(this);
        }
        for (int i = 0; clickViews != null && i < clickViews.size(); i++) {
            clickViews.get(i).setOnClickListener(this);
        }
        AdEventReporter.reportShow(context, adData.y, adData.z, adData.a);
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    @Override
    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    @Override
    public void destroy() {
        unregisterView();
    }

    @Override
    public void setEventListener(AdEventListener2 listener) {
        this.listener = listener;
    }

    @Override
    public AdEventListener2 getEventListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onAdClicked();
        }
        new AdCacheWriter(context).recordClick(new AdItem(adData));
    }
}
