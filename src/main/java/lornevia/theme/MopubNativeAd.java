/*
 * Wraps one MPData as a NativeAdData that can be bound to a view tree. registerView collects the
 * root and all its descendants, and registerViewWithChildren puts a single MopubTouchListener on
 * each of them, so every touch or click in the ad reaches it. Each registration also reports an
 * impression and queues a MopubImpressionTask. A static weak map from root view to ad keeps a view
 * owned by at most one ad at a time. The text getters read MPData fields and fall back to null, or
 * 4.5 for the rating, when there is no data.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.mopub.model.MPData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class MopubNativeAd implements NativeAdData {
    final static String TAG = MopubNativeAd.class.getSimpleName();
    /**
     * Weak keys and weak references as values, so the map keeps neither the views nor the ads
     * alive; a lookup can find a key whose ad has already been collected.
     */
    private static WeakHashMap<View, WeakReference<MopubNativeAd>> registeredViews = new WeakHashMap();
    private List<View> clickableViews;
    /**
     * These fields are package-visible so MopubTouchListener can read the data, listener,
     * registered view and user touch listener, and set clickTracker lazily.
     */
    MPData mopubData;
    AdCacheWriter clickTracker;
    Context context;
    AdEventListener2 listener;
    View registeredView;
    private MopubTouchListener clickListener;
    View.OnTouchListener userTouchListener;
    private int position;

    public MopubNativeAd(Context context, int position, MPData data) {
        this.mopubData = data;
        this.context = context;
        this.position = position;
        this.clickableViews = new ArrayList<>();
    }

    public void setEventListener(AdEventListener2 listener){
        this.listener = listener;
    }

    final boolean hasData() {
        return this.mopubData != null;
    }

    private void clearClickListeners() {
        for (View v : this.clickableViews) {
            v.setOnClickListener((View.OnClickListener) null);
            v.setOnTouchListener((View.OnTouchListener) null);
        }

        this.clickableViews.clear();
    }

    private void registerClickableView(View view) {
        this.clickableViews.add(view);
        view.setOnClickListener(this.clickListener);
        view.setOnTouchListener(this.clickListener);
    }

    /**
     * Depth-first, parent before children: a root with child A, where A holds B and C, yields
     * [root, A, B, C].
     */
    private void collectViews(List<View> viewList, View parent) {
        viewList.add(parent);
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int childCount = group.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                this.collectViews(viewList, group.getChildAt(i));
            }
        }

    }

    @Override
    public void registerView(View view) {
        List<View> list = new ArrayList<>();
        this.collectViews(list, view);
        this.registerViewWithChildren(view, list);
    }

    @Override
    public View getAdChoicesView() {
        return null;
    }

    @Override
    public void registerViewWithChildren(View view, List<View> clickViews) {
        // Order matters here. This ad is first detached from any earlier view, then any other ad
        // still holding the same view is unregistered, and only then are the new listener and map
        // entry set. Missing data is only logged and does not stop registration.
        if (view == null) {
            throw new IllegalArgumentException("Must provide a view");
        } else if (clickViews != null && clickViews.size() != 0) {
            if(!this.hasData())
                DxLogger.logError(TAG, "Ad not loaded");
            if (this.registeredView != null) {
                DxLogger.logWarn(TAG, "Native Ad was already registered with a View, Auto unregistering and proceeding");
                this.unregisterView();
            }

            // get() returns null once the previous ad has been collected; the stale entry is then
            // overwritten by the put below.
            if (registeredViews.containsKey(view) && registeredViews.get(view).get() != null) {
                registeredViews.get(view).get().unregisterView();
            }

            this.clickListener = new MopubTouchListener(this);
            this.registeredView = view;

            for (View child : clickViews) {
                this.registerClickableView(child);
            }

            registeredViews.put(view, new WeakReference<>(this));

            if (DxLogger.isDebugEnabled()) {
                DxLogger.logDebug(TAG, "Mopub 上报展示数据");
            }
            // Reported on every successful registration, so registering the same ad again reports
            // another impression.
            AdEventReporter.reportAdImpression(context, new AdItem(mopubData));
            TaskExecutor2.getInstance().execute(new MopubImpressionTask(context, mopubData));
        } else {
            throw new IllegalArgumentException("Invalid set of clickable views");
        }
    }

    @Override
    public void unregisterView() {
        if (this.registeredView != null) {
            // Only the ad recorded for the view may unregister; any other caller throws.
            // registeredView is cleared, so a second call without re-registering does nothing.
            if (registeredViews.containsKey(this.registeredView) && registeredViews.get(this.registeredView).get() == this) {
                registeredViews.remove(this.registeredView);
                this.clearClickListeners();
                this.registeredView = null;
            } else {
                throw new IllegalArgumentException("View not regitered with this NativeAd");
            }
        }
    }

    @Override
    public void destroy() {
        // Unlike unregisterView, this skips the ownership check, so it never throws.
        this.clearClickListeners();
        if (registeredView != null) {
            registeredViews.remove(registeredView);
            registeredView = null;
        }
    }

    public String getCoverImageUrl() {
        return !this.hasData() ? null : this.mopubData.r;
    }

    public String getIconUrl() {
        return !this.hasData() ? null : this.mopubData.g;
    }

    public String getCallToAction() {
        return !this.hasData() ? null : this.mopubData.C;
    }

    public String getBody() {
        return !this.hasData() ? null : this.mopubData.e;
    }

    public String getTitle() {
        return !this.hasData() ? null : this.mopubData.b;
    }

    public float getStarRating() {
        return !this.hasData() ? 4.5F : this.mopubData.k;
    }

    @Override
    public String getNetworkName() {
        return "mopub";
    }

    @Override
    public int getAdType() {
        return 5;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getPlatformName() {
        return "mopub";
    }

    @Override
    public Object getRawAd() {
        return mopubData;
    }

    @Override
    public String getAdChoicesLink() {
        return null;
    }

    @Override
    public int getPosition() {
        return position;
    }
}
