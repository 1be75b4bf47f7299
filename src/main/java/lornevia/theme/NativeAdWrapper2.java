/*
 * Wraps one native ad for the app: it builds on BaseAdController for loading, exposes the loaded
 * ad's title, body, call-to-action and icon, and wires the app's views for clicks. Events reach
 * the app through adCallback, an AdListenerAdapter created in setAdListener, and load success and
 * failure from the base class arrive through show and onLoadError. The text and icon getters first
 * ask the SDK native ad held by a NativeAdapter and fall back to fields in adData. View
 * registration either hands the views to that SDK native ad or attaches this object's
 * AdTouchHandler, keeping a weak reference to the root so unregisterView can strip them later.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.CEBaseNativeAd;
import com.torrobex.sdk.CEImage;
import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.NativeAd.MediaView;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.__AdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NativeAdWrapper2
        extends BaseAdController {
    /**
     * Null until setAdListener receives a non-null listener; every notify in this class is skipped
     * while it is null.
     */
    private AdEventCallback adCallback = null;
    private CEAdBreak adBreak = null;
    private boolean autoControlVolume = true;
    private long breakTime = 0L;
    /**
     * Package-visible so AdListenerAdapter can read it; gates the video start, end and progress
     * callbacks.
     */
    boolean hasVideoStartListener = false;
    private AdTouchHandler interactionListener = null;
    private boolean videoAutoRepeat = true;
    WeakReference<View.OnTouchListener> touchListener = null;

    public NativeAdWrapper2(Context paramContext, RequestInfo requestInfo) {
        super(paramContext, false, requestInfo);
        this.logTag = "NATIVE_AD";
        handler = new MainHandler(Looper.getMainLooper());
        // Without a context, no request tag, touch handler, id or cue load is set up; the object
        // is left partly initialised and this is only logged.
        if (this.context != null) {
            this.requestTag = SdkStorage.getInstance(this.context).getRequestTag();
            this.interactionListener = new AdTouchHandler(this);
            this.adIndex = 1;
            this.adKey = sdkManager.generateId();
            this.testMode = sdkManager.isTestMode();
            // At construction adBreak is still null and breakTime is 0, so the cue manager is
            // loaded with no break.
            applyAdBreak(requestInfo, this.adBreak, this.breakTime);
            Logger4.d(this.logTag, this + "Native Ad init", new Object[0]);
            return;
        }
        Logger4.d(this.logTag, this + "init context is null", new Object[0]);
    }

    protected AdEventCallback canLoad() {
        return this.adCallback;
    }

    /**
     * Stores the flag that startLoad later returns; it starts true.
     */
    public void reportRequest(boolean isAutoRepeat) {
        Logger4.d(this.logTag, this + "setIsVideoAutoRepeat " + isAutoRepeat, new Object[0]);
        videoAutoRepeat = isAutoRepeat;
    }

    public boolean startLoad() {
        return videoAutoRepeat;
    }

    /**
     * Does nothing when either argument is null; otherwise hands the load to ThreadUtils2 with a
     * handler on the image view's main looper, passing the image URL in two argument positions.
     */
    public static void loadImage(NativeAd.Image image, ImageView imageView) {
        if (image != null) {
            if (imageView != null) {
                Context localContext = imageView.getContext();
                ThreadUtils2.loadImage(localContext, new MainHandler(localContext.getMainLooper()), image.getUrl(), imageView, image.getUrl(), false);
            }
        }
    }

    private void applyAdBreak(RequestInfo requestInfo, CEAdBreak adBreak, long breakTime) {
        // Skipped when there is no cue manager or it has been released; the placement is null when
        // requestInfo is null.
        if ((this.cueManager != null) && (!this.cueManager.isReleased())) {
            String placement = null;
            if (requestInfo != null) {
                placement = requestInfo.getPlacement();
            }
            this.cueManager.load(placement, adBreak, breakTime, this.requestInfo);
        }
    }

    public void setAdListener(__AdListener adListener) {
        Logger4.d(this.logTag, this + "setAdListener", new Object[0]);
        if (adListener == null) {
            this.adCallback = null;
            return;
        }
        if (adListener != null) {
            // Video callbacks are only forwarded when the listener declares onVideoStart
            for (Method method : adListener.getClass().getMethods()) {
                if (method.getName().equals("onVideoStart")) {
                    this.hasVideoStartListener = true;
                    break;
                }
            }
        }

        this.adCallback = new AdListenerAdapter(this, adListener);
        // If an ad was already loaded before the listener arrived, the new listener is told at
        // once so it does not miss the load event.
        if (this.adData != null) {
            if (this.adCallback != null) {
                this.adCallback.notifyAdLoaded();
            }

        }

    }

    @Override
    protected Object getAdHost() {
        return this.adCallback;
    }

    @Override
    protected boolean isAdReady() {
        return true;
    }

    @Override
    protected void show() {

        // Load success from the base class is reported to the app here; with no listener set it is
        // dropped.
        if (this.adCallback != null) {
            this.adCallback.notifyAdLoaded();
        }
    }

    @Override
    protected void onLoadError(AdError adError) {
        if (this.adCallback != null) {
            this.adCallback.notifyError(adError);
        }
    }

    public void requestAd(boolean isAutoRepeat, long requestTime, RequestInfo requestInfo) {
        try {
            updateRequest(requestInfo, true);
            applyAdBreak(requestInfo, this.adBreak, this.breakTime);
            // Timeout in milliseconds: a null requestInfo or a negative timeout uses 60000, so a
            // timeout of -1 becomes 60000 while 0 is passed on as 0.
            loadAd2(((requestInfo == null) || (requestInfo.getTimeout() < 0L)) ? 60000L : requestInfo.getTimeout(), isAutoRepeat, requestTime);
            return;
        } catch (Throwable localThrowable) {
            Logger4.e(localThrowable);
        }
    }

    private void setClickListeners(View view) {
        view.setOnClickListener(this.interactionListener);
        view.setOnTouchListener(this.interactionListener);
    }

    /**
     * Depth-first: each view is added before its children, and a MediaView is added but its
     * children are not walked, so a root holding a TextView and a MediaView yields root, TextView,
     * MediaView.
     */
    private void collectViews(List<View> views, View view) {
        views.add(view);
        if ((view instanceof ViewGroup) && (!(view instanceof MediaView))) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                collectViews(views, viewGroup.getChildAt(i));
            }
        }
    }

    public void registerView2(View view) {
        Logger4.d(this.logTag, this + "registerViewForInteraction", new Object[0]);
        CustomEventAdapter customEventAdapter = this.adData == null ? null : this.adData.getAdapter();
        CEBaseNativeAd baseNativeAd = null;
        if (customEventAdapter != null) {
            if (customEventAdapter instanceof NativeAdapter) {
                baseNativeAd = ((NativeAdapter) customEventAdapter).getNativeAd();
            }
        }
        // With no SDK native ad, listeners from an earlier registration are cleared before new
        // ones go on.
        if (baseNativeAd == null) {
            unregisterView();
        }
        if ((view != null) && (this.adData != null)) {
            List<View> views = new ArrayList<View>();
            // The whole tree under the view, excluding MediaView contents, becomes the list handed
            // to registerViews.
            collectViews(views, view);
            registerViews(view, views);
            return;
        }
        Logger4.d(this.logTag, this + "registerViewForInteraction but view == null or data == null", new Object[0]);
    }

    public void registerViews(View view, List views) {
        Logger4.d(this.logTag, this + "registerViewForInteraction", new Object[0]);
        CustomEventAdapter customEventAdapter = this.adData == null ? null : this.adData.getAdapter();
        CEBaseNativeAd baseNativeAd = null;
        if (customEventAdapter != null) {
            if (customEventAdapter instanceof NativeAdapter) {
                baseNativeAd = ((NativeAdapter) customEventAdapter).getNativeAd();
            }
        }

       // Three cases: an SDK native ad with a null or empty list only logs; an SDK native ad with
       // views lets the SDK handle interaction; with no SDK native ad, this wrapper's own touch
       // handler is attached.
       if ((baseNativeAd != null) && ((views == null) || (views.size() == 0))) {
            Logger4.d(this.logTag, this + "CustomEventAdapter registerViewForInteraction but data = null || List size = 0", new Object[0]);
        } else if (baseNativeAd != null) {
            // The SDK ad's earlier registration is released before the new views are registered
            // one by one; entries that are not Views are skipped.
            baseNativeAd.unRegisterViewForInteraction();
            for (Object localView : views) {
                if ((localView instanceof View)) {
                    baseNativeAd.registerViewForInteraction((View) localView);
                }
            }
        }
        else {
            // The old root's listeners are stripped even if the new arguments then turn out
            // unusable.
            unregisterView();
            if ((view == null) || (this.adData == null) || (views == null) || (views.size() == 0)) {
                Logger4.d(this.logTag, this + "registerViewForInteraction but view == null or data == null || List size== 0", new Object[0]);
                return;
            }
            // Only the root is remembered; unregisterView clears listeners by walking down from
            // it.
            this.viewRef = new WeakReference(view);
            for (Object localView : views) {
                if ((localView instanceof View)) {
                    // The same AdTouchHandler serves as both the click and the touch listener for
                    // every listed view.
                    setClickListeners((View) localView);
                }
            }
        }

    }

    public void setTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = new WeakReference(onTouchListener);
    }

    public void unregisterView() {
        Logger4.d(this.logTag, this + "unregisterView", new Object[0]);
        // No-op if no root was stored or the weak reference has been cleared; the reference is
        // dropped after clearing, so a second call does nothing.
        if ((this.viewRef != null) && (this.viewRef.get() != null)) {
            clearListeners(this.viewRef.get());
            this.viewRef = null;
        }
    }

    private void clearListeners(View view) {
        view.setOnClickListener(null);
        view.setOnTouchListener(null);
        // Mirrors collectViews: MediaView children are not touched.
        if ((view instanceof ViewGroup) && (!(view instanceof MediaView))) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                clearListeners(viewGroup.getChildAt(i));
            }
        }
    }

    public String getTitle() {
        String title = null;
        if (this.adData == null) {
            return title;
        } else {
            // Text from the SDK native ad wins, and the adData field is read only when that gives
            // null. The field is cast to TextAdItem, so it must hold one.
            title = releaseKey("title");
            if (title == null) {
                Asset asset = this.adData.getField(AdField.TITLE1);
                if (asset != null) {
                    title = ((TextAdItem) asset).getText();
                }
            }
            return title;
        }
    }

    public NativeAd.Image getIconImage() {
        NativeAd.Image image = null;
        if (this.adData == null) {
            return image;
        } else {
            // Icon precedence is an SDK icon that has a view, then the ICON1 asset addressed by
            // requestTag followed by its file name, otherwise null.
            CustomEventAdapter baseHttpAdAdapter = this.adData.getAdapter();
            CEBaseNativeAd cEBaseNativeAd = null;
            CEImage cEImage = null;
            if ((baseHttpAdAdapter instanceof NativeAdapter)) {
                cEBaseNativeAd = ((NativeAdapter) baseHttpAdAdapter).getNativeAd();
            }
            if (cEBaseNativeAd != null) {
                cEImage = cEBaseNativeAd.getAdIcon();
            }
            if ((cEImage != null) && (cEImage.getView() != null)) {
                return new NativeAd.Image(cEImage.getView(), cEImage.getWidth(), cEImage.getHeight());
            }
            Asset asset = this.adData.getField(AdField.ICON1);
            if (asset != null) {
                ImageAdItem imageAdItem = (ImageAdItem) asset;
                return new NativeAd.Image(this.requestTag + imageAdItem.getFileName(), imageAdItem.getWidth(), imageAdItem.getHeight());
            }
            return image;
        }
    }

    public String getCallToAction() {
        String callToAction = null;
        if (this.adData == null) {
            return callToAction;
        } else {
            // Same precedence as getTitle, using the call_to_action key and the CALL_TO_ACTION
            // field.
            callToAction = releaseKey("call_to_action");
            if (callToAction == null) {
                Asset asset = this.adData.getField(AdField.CALL_TO_ACTION);
                if (asset != null) {
                    callToAction = ((TextAdItem) asset).getText();
                }
            }
            return callToAction;
        }
    }

    public String getBodyText() {
        String bodyText = null;
        if (this.adData == null) {
            return bodyText;
        } else {
            // Same precedence as getTitle, using the body key and the DESC1 field.
            bodyText = releaseKey("body");
            if (bodyText == null) {
                Asset asset = this.adData.getField(AdField.DESC1);
                if (asset != null) {
                    bodyText = ((TextAdItem) asset).getText();
                }
            }
            return bodyText;
        }
    }

    public void setAutoControlVolume(boolean bAuto) {
        Logger4.d(this.logTag, this + "setIsAutoControllVolume: %s", new Object[]{String.valueOf(bAuto)});
        this.autoControlVolume = bAuto;
    }

    protected boolean isAutoControlVolume() {
        return this.autoControlVolume;
    }

    public boolean isPlaying() {
        return isVideo();
    }

    public int getPlayPosition() {
        return getAdType();
    }

    public String getPlacementId() {

        return getClickUrl();
    }

    /**
     * Stores the caller's Rect object itself in visibleRect, and getViewBounds returns that same
     * object.
     */
    public void setViewBounds(Rect rect) {
        this.visibleRect = rect;
    }

    public Rect getViewBounds() {
        return this.visibleRect;
    }

    /**
     * Returns the SDK native ad's text for key. It gives null when there is no NativeAdapter, no
     * SDK native ad, the SDK returns null, or the key is not title, call_to_action or body, and
     * callers then fall back to adData.
     */
    private String releaseKey(String key) {
        String title = null;
        CustomEventAdapter localCustomEventAdapter = this.adData == null ? null : this.adData.getAdapter();
        NativeAdapter nativeAdapter = (localCustomEventAdapter == null) || (!(localCustomEventAdapter instanceof NativeAdapter)) ? null : (NativeAdapter) localCustomEventAdapter;
        CEBaseNativeAd baseNativeAd = nativeAdapter != null ? nativeAdapter.getNativeAd() : null;
        if (baseNativeAd != null) {
            switch (key) {
                case "title":
                    title = baseNativeAd.getAdTitle();
                    return title;
                case "call_to_action":
                    title = baseNativeAd.getAdCallToAction();
                    return title;
                case "body":
                    title = baseNativeAd.getAdBody();
                    return title;
                default:
                    return title;
            }
        }
        return title;
    }
}
