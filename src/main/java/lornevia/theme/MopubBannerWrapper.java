/*
 * Wraps one loaded MoPub banner view as NativeAdData for the banner cache. Validity is judged by
 * age: the wrapper stamps its creation time, and isValid compares the elapsed milliseconds with
 * the valid duration from the SDK config. The text and image getters return null because the
 * banner view renders itself, getRawAd exposes the MoPubView, and reportClick is called by the
 * banner listener when the view is clicked.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubView;

import java.util.List;

/** wrapper for mopub banner ad */
public class MopubBannerWrapper implements NativeAdData {

    /**
     * Stamped when the wrapper is built, which the cache does as soon as the banner has loaded.
     */
    private long createTime = System.currentTimeMillis();
    private MoPubView view;
    private int slotId;
    private Context context;
    private AdEventListener2 eventListener;

    public MopubBannerWrapper(Context context, int slotId, MoPubView view) {
        this.context = context;
        this.view = view;
        this.slotId = slotId;
    }

    public boolean isValid() {
        // Example: with a valid duration of 3600000 ms, a wrapper 3600000 ms old is still valid
        // and one 3600001 ms old is not.
        return System.currentTimeMillis() - createTime <= AdSdkConfig.getInstance(context).getValidDuration();
    }

    @Override
    public void registerView(View view) {
        registerViewWithChildren(view, null);
    }

    @Override
    public void registerViewWithChildren(View view, List<View> clickableChildren) {
        AdEventReporter.b(context, slotId, "mopubb", -1998);
    }

    @Override
    public void unregisterView() {
        // noop
    }

    @Override
    public void destroy() {
        // The view is nulled after destroy, so repeated calls do nothing and getRawAd returns null
        // afterwards.
        if (view != null) {
            view.destroy();
            view = null;
        }
    }

    @Override
    public int getAdType() {
        return 9;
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
        return 4.5f;
    }

    @Override
    public void setEventListener(AdEventListener2 eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Notifies the listener only if one was set, but reports the click in every case.
     */
    public void reportClick() {
        if (eventListener != null) {
            eventListener.onAdClicked();
        }
        AdEventReporter.b(context, slotId, -1998);
    }

    @Override
    public String getNetworkName() {
        return "mopubb";
    }

    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public String getPlatformName() {
        return "mopubb";
    }

    @Override
    public Object getRawAd() {
        return view;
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
    public int getPosition() {
        return slotId;
    }
}
