package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad of the SDK's own ad server (feed, download, online, dlh, inmobi, cmbrand channels) as
 * NativeAdData. Registering a view counts a show and gives the view and the click views an
 * AdClickListener, which opens the ad when clicked.
 */
public class NativeAdView implements NativeAdData {
    static final String TAG = NativeAdView.class.getSimpleName();
    final Context context;
    final AdData adData;
    AdEventListener2 clickListener;
    /** The registered view, and every view given the click listener. */
    View adView;
    private final List<View> clickViews = new ArrayList<View>();
    /** The app's own touch listener of the ad's views; none is set. */
    View.OnTouchListener touchListener;
    /** Made on the first click. */
    AdCacheWriter clickHandler;

    public NativeAdView(Context context, AdData adData, AdEventListener2 listener) {
        this.context = context;
        this.adData = adData;
        this.clickListener = listener;
    }

    /** A click can be carried out when the ad has a url to open. */
    boolean canHandleClick() {
        return adData.h != null;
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
    public void registerViewWithChildren(View view, List<View> views) {
        unregisterView();
        adView = view;
        AdClickListener listener = new AdClickListener(this);
        if (view != null) {
            clickViews.add(view);
        }
        if (views != null) {
            clickViews.addAll(views);
        }
        for (View v : clickViews) {
            v.setOnClickListener(listener);
            v.setOnTouchListener(listener);
        }
        AdEventReporter.reportAdShow(context, adData.y, adData.z, adData.a);
        if (clickListener != null) {
            clickListener.onAdDisplayed();
        }
    }

    @Override
    public void unregisterView() {
        for (View v : clickViews) {
            v.setOnClickListener(null);
            v.setOnTouchListener(null);
        }
        clickViews.clear();
        adView = null;
    }

    @Override
    public void destroy() {
        unregisterView();
    }

    @Override
    public void setEventListener(AdEventListener2 listener) {
        this.clickListener = listener;
    }

    @Override
    public AdEventListener2 getEventListener() {
        return clickListener;
    }
}
