/*
 * Wraps one loaded MoPubView as NativeAdData tagged with an sid. The text and image getters return
 * null or fixed values, and callers reach the banner itself through getRawAd. Whether the ad may
 * still be used depends on its age since the wrapper was built. Registration and clicks are
 * reported with the sid.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.durtb.mobileads.MoPubView;

import java.util.List;

public class DuRtbWrapper implements NativeAdData {
    private Context context;
    private MoPubView view;
    private AdEventListener2 listener;
    private int sid;
    /**
     * Set when the wrapper is built, right after its banner has loaded, and used by isValid as the
     * start of the ad's life.
     */
    private long createTime = System.currentTimeMillis();

    public DuRtbWrapper(Context context, int sid, MoPubView v) {
        this.context = context;
        this.view = v;
        this.sid = sid;
    }

    /**
     * The ad stays valid up to and including the configured duration; with a duration of 60000, a
     * wrapper 60000 ms old is valid and one 60001 ms old is not.
     */
    public boolean isValid() {
        return System.currentTimeMillis() - createTime <= AdSdkConfig
                .getInstance(context).getValidDuration();
    }

    @Override
    public void registerView(View rootView) {
        registerViewWithChildren(rootView, null);
    }

    @Override
    public void registerViewWithChildren(View rootView,
                                         List<View> children) {
        // Registration only reports an event; the given views are not attached or tracked.
        AdEventReporter.reportRegisterEvent(context, sid, -1995L);
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void destroy() {
        // Clearing the field makes a second destroy do nothing and makes getRawAd return null
        // afterwards.
        if (view != null) {
            view.destroy();
            view = null;
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getAdType() {
        return 20;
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
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getCoverImageUrl() {
        return null;
    }

    @Override
    public float getStarRating() {
        return 4.5f;
    }

    @Override
    public void setEventListener(AdEventListener2 pListener) {
        listener = pListener;
    }

    /**
     * Called by the banner listener on a click; the listener is notified only if one is set, but
     * the click is always reported.
     */
    public void onClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
        AdEventReporter.reportClickEvent(context, sid, -1995L);
    }

    @Override
    public String getNetworkName() {
        return "durtb";
    }

    @Override
    public int getPriority() {
        return -1;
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
        return view;
    }

    @Override
    public int getPosition() {
        return sid;
    }

    @Override
    public String getPlatformName() {
        return "durtb";
    }
}
