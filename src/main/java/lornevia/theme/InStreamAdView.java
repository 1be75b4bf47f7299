/*
 * Drives one in-stream ad slot. A constructor stores the option map, picks an ad break (the first
 * one listed for the request's placement, or one passed in) and loads it into the cue manager;
 * loadAd3 writes any ad size into the request's local extra and calls the base loader. In
 * isAdReady the view builds its container through AdTypeRegistry with an InStreamAdListener, sets
 * up the skip button, ad count and start position from the ad break, and attaches it. The playback
 * controls act on that container, either directly or by posting a runnable to a main-looper
 * handler. Dismiss clicks come from the skip button or from any view in a registered tree, and all
 * of them share one DismissClickListener.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdProperty;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.__AdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * In-stream display ad that forwards its events to an {@link __AdListener}.
 */
public class InStreamAdView extends BaseAdController {
    /**
     * Receives load, error and playback callbacks; getAdHost also returns it to the base
     * controller.
     */
    __AdListener adListener = null;
    /**
     * Set only by checkVideoStartListener; InStreamAdListener reads it to decide whether to send
     * the video start, end and progress callbacks.
     */
    boolean hasVideoStartCallback = false;
    /**
     * Defaults to true; it is pushed to each new container in isAdReady and to the current one by
     * reportRequest.
     */
    private boolean videoAutoRepeat = true;

    /**
     * Passed to markSizeApplied when no CEAdSize has been set.
     */
    private int adSizeCode = Integer.MIN_VALUE;
    /**
     * Copied into a fresh map each time a container is built, so per-container changes never touch
     * the stored options.
     */
    private Map<String, Object> extraParams = null;

    /**
     * Holds the root of the registered dismiss tree weakly, so the registration alone does not
     * keep that view in memory.
     */
    private WeakReference<View> interactionView = null;

    DismissClickListener dismissListener = null;
    private CEAdSize adSize = null;

    /**
     * Both stay -1 until applyAdBreak reads them from a non-null break; -1 turns off the ad count
     * view and the position adjustment in isAdReady.
     */
    private int maxAdCount = -1;
    private long adDuration = -1;

    /**
     * Set by markPendingStart; when true, isAdReady starts the container right after building it.
     */
    private boolean pendingStart = false;
    private CEAdBreak adBreak = null;
    /**
     * Start position handed to cueManager.load; the first constructor leaves it at 0.
     */
    private long initialPosition = 0;

    /**
     * Uses the first ad break that sdkManager lists for the request's placement, or null if there
     * is none.
     */
    public InStreamAdView(Context context, Map<String, Object> map, RequestInfo request) {
        super(context, false, request);
        initialize(map);
        adBreak = findAdBreak(request);
        applyAdBreak(request, adBreak, initialPosition);
    }

    /**
     * Returns null when sdkManager, the request or its placement is null, or the placement has no
     * breaks; otherwise returns the first break in the list.
     */
    private CEAdBreak findAdBreak(RequestInfo request) {
        CEAdBreak cab = null;

        do {
            if (sdkManager == null) {
                break;
            }

            if (request == null) {
                break;
            }

            String placement = request.getPlacement();
            if (placement == null) {
                break;
            }

            List<CEAdBreak> list = sdkManager.getAdBreaks(placement);
            if (list == null || list.size() <= 0) {
                break;
            }

            cab = list.get(0);
        } while (false);

        return cab;
    }

    /**
     * Takes the ad break and start position from the caller instead of looking them up, and
     * forwards loadPreview to the base constructor.
     */
    public InStreamAdView(Context context, Map<String, Object> map, CEAdBreak adBreak, long initialPosition, boolean loadPreview, RequestInfo request) {
        super(context, loadPreview, request);
        initialize(map);
        this.adBreak = adBreak;
        this.initialPosition = initialPosition;
        applyAdBreak(request, this.adBreak, this.initialPosition);
    }

     private void initialize(Map<String, Object> map) {
        logTag = "DISPLAY_AD";
        adIndex = 1;
        // The handler is created before the null-context check, so startLoad and stop can still
        // post even when the rest of setup is skipped.
        handler = new MainHandler(Looper.getMainLooper());

        // A null context skips the rest, leaving extraParams and dismissListener null; isAdReady
        // returns false for a null context before it reads them.
        if (null == context) {
            Logger4.a(logTag, this + " init context is null", new Object[0]);
            return;
        }
        requestTag = SdkStorage.getInstance(context).getRequestTag();

        // A missing map becomes an empty one, so the putAll in isAdReady always has a map to copy.
        if (null == map) {
            map = new HashMap<String, Object>();
        }

        extraParams = map;
        adKey = sdkManager.generateId();

        testMode = sdkManager.isTestMode();

        dismissListener = new DismissClickListener(this);

        Logger4.a(logTag, this + "Init", new Object[0]);
    }

     /**
      * Skips only when the cue manager is missing or released; otherwise it loads even a null
      * break, passing the request's placement together with the requestInfo field.
      */
     private void applyAdBreak(RequestInfo request, CEAdBreak adbreak, long initialPosition) {
         do {
             if (cueManager == null || cueManager.isReleased()) {
                 break;
             }

            String placementId = null;
            if (request != null) {
                placementId = request.getPlacement();
            }

            cueManager.load(placementId, adbreak, initialPosition, requestInfo);

            // With a null break, maxAdCount and adDuration keep their earlier values.
            if (adbreak == null) {
                break;
            }

            maxAdCount = adbreak.getMaxAd();
            adDuration = adbreak.getDuration();
         } while (false);
     }

    public void setPlace(int place) {
        Logger4.a(logTag, this + "setPlace[" + place + "]", new Object[0]);
        // adIndex is later handed to the container as its display mode.
        adIndex = place;
    }

    /**
     * Uses the context as the activity only when it is one; otherwise resolves the view with a
     * null activity, which skips attaching.
     */
    public View canLoad() {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        return getViewForActivity(activity);
    }

    public View getViewForActivity(Activity activity) {
        Logger4.a(logTag, this + "getView[" + activity + "]", new Object[0]);
        return resolveView(activity);
    }

    /**
     * Returns null when no container has been built yet.
     */
    private View resolveView(Activity activity) {
        View view = null;
        if (adContainer != null) {
            if (activity != null) {
                adContainer.attachActivity(activity);
            }
            view = adContainer.getContentView();
        }
        return view;
    }

    public void reportRequest(boolean videoAutoRepeat) {
        Logger4.a(logTag, this + "setIsVideoAutoRepeat[" + videoAutoRepeat + "]", new Object[0]);
        this.videoAutoRepeat = videoAutoRepeat;

        if (adContainer != null) {
            adContainer.setAutoRepeat(this.videoAutoRepeat);
        }
    }

    @Override
    protected boolean isAdReady() {
        try {
            Logger4.a(logTag, this + "loadView", new Object[0]);
            if (this.context == null) {
                return false;
            }

            // Cleared first so that any early return or exception leaves the method reporting
            // false.
            this.rendering = false;

            // The handler is chosen by the ad data's format, and the new container reports its
            // events through a fresh InStreamAdListener bound to this view.
            this.adContainer = AdTypeRegistry.getHandler(this.adData.getFormat()).create(this.context, ViewType.STREAM, this.adData, new InStreamAdListener(this));

            this.adContainer.setTrackingKey(this.placement);
            this.adContainer.setPlacementId(this.placementId);
            this.adContainer.setReportKey(this.lastEventId);
            this.adContainer.setDisplayMode(this.adIndex);
            this.adContainer.setAutoRepeat(this.videoAutoRepeat);
            this.adContainer.setRequestTime(requestTime);
            this.adContainer.setRequestIndex(sourceType);
            this.adContainer.setSlotIndex(cueType);
            this.adContainer.setLoadTime(cueValue);
            this.adContainer.setPlacementIndex(cuePointType);
            if (cueManager != null && cueManager.isRetainBreak()) {
                this.adContainer.onLayoutUpdate();
            }

            Map<String, Object> mapTmp = new HashMap<String, Object>();
            mapTmp.putAll(extraParams);
            // When IN_STREAM_AD is absent or false, the ad count view and non-skippable button are
            // hidden; a value that is not a Boolean throws ClassCastException, which the catch
            // below turns into a false result.
            if (!mapTmp.containsKey("IN_STREAM_AD") || !(Boolean)mapTmp.get("IN_STREAM_AD")) {
                mapTmp.put(AdProperty.HIDE_AD_COUNT_VIEW, true);
                mapTmp.put(AdProperty.HIDE_NON_SKIPPABLE_BUTTON, true);
            }
            this.adContainer.applyOptions(mapTmp);

            // -1 means no non-skippable time is known, so no skip view is prepared.
            long timeNSKP = -1;
            if (cueManager != null && cueManager.getAdBreak() != null) {
                timeNSKP = cueManager.getAdBreak().getDefaultNonSkippableTime();
            }
            if (timeNSKP >= 0 && adData.hasConfig(EffectSettingKey.NON_SKIPPABLE_TIME)) {
                // Use the larger of the ad break's and the ad's non-skippable time
                long nowTime = (long) adData.getConfigValue(EffectSettingKey.NON_SKIPPABLE_TIME);
                timeNSKP = Math.max(timeNSKP, nowTime);
                // The chosen time is written back to the break, for example a break default of
                // 5000 and an ad setting of 8000 store 8000.
                cueManager.getAdBreak().setLatestNonSkippableTime(timeNSKP);
            }

            // The skip view is prepared only when the time is shorter than the video; a time of 5
            // with a 15-long video prepares it, 15 with 15 does not.
            if (timeNSKP >= 0 && timeNSKP < this.adContainer.getVideoDuration()) {
                this.adContainer.prepareSkipView(timeNSKP);
                this.adContainer.setSkipClickListener(dismissListener);
            }

            // Passed only when both cueManager.getCount() and maxAdCount are positive.
            if (cueManager != null && cueManager.getCount() > 0 && maxAdCount > 0) {
                this.adContainer.createAdCountView(cueManager.getCount(), maxAdCount);
            }

            if (adDuration > 0) {
                if (this.adContainer.getVideoDuration() > 0) {
                    // Example: adDuration 30, wait time 40 and video duration 15 give 5; a wait
                    // time of 50 gives -5, which is clamped to 0.
                    long duration = adDuration - cueManager.getWaitTime() + this.adContainer.getVideoDuration();
                    if (duration < 0) {
                        duration = 0;
                    }
                    this.adContainer.setVideoPosition(duration);
                }
            }

            if (pendingStart) {
                this.adContainer.start();
            }

            // A CEAdSize set through setAdSize or updateAdSize takes precedence over the integer
            // size code.
            if (adSize != null) {
                this.adContainer.markSizeApplied(adSize);
            } else {
                this.adContainer.markSizeApplied(adSizeCode);
            }

            this.adContainer.setRequestInfo(this.requestInfo);

            // The bounds run from 0,0 with getLayoutId as the right edge and getLayoutRes as the
            // bottom.
            setBounds(new Rect(0, 0, this.adContainer.getLayoutId(), this.adContainer.getLayoutRes()));

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                this.adContainer.attachActivity(activity);
            }

            attachContainer(adContainer, containerIndex, parentView);

            // Rendering is reported as true only when the container produced a content view, after
            // flushViews has run.
            if (null != this.adContainer.getContentView()) {
                flushViews();
                this.rendering = true;
            }
        } catch (Exception e) {
            this.rendering = false;

            Logger4.a(e);
        }

        return this.rendering;
    }

    // BaseAdController method
    @Override
    protected Object getAdHost() {
        // The base controller receives the listener itself as the ad host, which may be null.
        return adListener;
    }

    @Override
    protected void show() {
        // Reports onAdLoaded only when a listener is registered; otherwise nothing is sent.
        do {
            if (adListener == null) {
                break;
            }

            adListener.onAdLoaded();
        } while (false);
    }

    @Override
    protected void onLoadError(AdError adError) {
        // The AdError is passed to the listener unchanged; with no listener it is dropped.
        do {
            if (adListener == null) {
                break;
            }

            adListener.onError(adError);
        } while (false);
    }

    /**
     * Example: an adSize of 320 by 50 stores ceadsize_width 320 and ceadsize_height 50 in the
     * request's local extra, creating that object if missing. The ad break is then reloaded into
     * the cue manager, and the base load uses the request's timeout when it is 0 or more,
     * otherwise 60000. Any Throwable is caught and passed to Logger4.a.
     */
    public void loadAd3(boolean allowPreview, long timeout, RequestInfo request) {
        try{
            updateRequest(request, true);

            if (adSize != null) {
                JSONObject localExtra = requestInfo.getLocalExtra();
                if (localExtra == null) {
                    localExtra = new JSONObject();
                }

                localExtra.put("ceadsize_width", adSize.getWidth());
                localExtra.put("ceadsize_height", adSize.getHeight());

                requestInfo.setLocalExtra(localExtra);
            }

            applyAdBreak(request, adBreak, initialPosition);

            long usedTimeout = 60000L;
            if (request != null && request.getTimeout() >= 0) {
                usedTimeout = request.getTimeout();
            }
            loadAd2(usedTimeout, allowPreview, timeout);
        } catch (Throwable e) {
            Logger4.a(e);
        }
    }

    public void setAdListener2(__AdListener listener) {
        try {
            Logger4.a(logTag, this + "setAdListener(%s)", new Object[]{null == listener ? "null" : listener.toString()});
            this.adListener = listener;

            // The reflection check runs before the loaded callback, so the video flag is in place
            // for the first events.
            checkVideoStartListener();

            do {
                // When ad data already exists, a listener set after loading still gets onAdLoaded
                // right away.
                if (null == adData) {
                    break;
                }

                if (null == adListener) {
                    break;
                }

                adListener.onAdLoaded();
            } while (false);
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    /**
     * Autoplay is turned on even when the container is closed; playback starts only for an open
     * container, directly when ThreadUtils2.a() returns true, otherwise by posting a PlayRunnable.
     */
    public void startLoad() {
        Logger4.a(logTag, this + "play", new Object[0]);

        do {
            if (adContainer == null) {
                break;
            }

            adContainer.setAutoPlay(true);

            if (adContainer.isClosed()) {
                break;
            }

            if (ThreadUtils2.a()) {
                adContainer.start();
            } else {
                if (null != handler) {
                    handler.post(new PlayRunnable(this));
                }
            }
        } while (false);
    }

    /**
     * Mirrors startLoad: autoplay is turned off first, then an open container stops directly or
     * through a posted StopRunnable.
     */
    public void stop() {
        Logger4.a(logTag, this + "stop", new Object[0]);

        do {
            if (adContainer == null) {
                break;
            }

            adContainer.setAutoPlay(false);

            if (adContainer.isClosed()) {
                break;
            }

            if (ThreadUtils2.a()) {
                adContainer.stop();
            } else {
                if (null != handler) {
                    handler.post(new StopRunnable(this));
                }
            }
        } while (false);
    }

    /**
     * Acts only when canShow returns false: it calls onPlayReady, then passes the container token
     * to trackMute; no listener is notified here.
     */
    public void mute() {
        Logger4.a(logTag, this + "mute", new Object[0]);

        do {
            if (adContainer == null) {
                break;
            }

            if (adContainer.canShow()) {
                break;
            }

            adContainer.onPlayReady();
            trackMute(adContainer.getToken());
        } while (false);
    }

    /**
     * Acts only when canShow returns true, calling onPlayStarted and then trackUnmute with the
     * container token.
     */
    public void unmute() {
        Logger4.a(logTag, this + "unmute", new Object[0]);

        do {
            if (adContainer == null) {
                break;
            }

            if (!adContainer.canShow()) {
                break;
            }

            adContainer.onPlayStarted();
            trackUnmute(adContainer.getToken());
        } while (false);
    }

    /**
     * Returns true when there is no container; otherwise returns the container's canShow result.
     */
    public boolean isMute() {
        Logger4.a(logTag, this + "isMute", new Object[0]);

        boolean mute = true;

        do {
            if (adContainer == null) {
                break;
            }

            mute = adContainer.canShow();
        } while (false);

        return mute;
    }

    @Override
    public void destroy() {
        try {
            // The container is stopped before it is released, and rendering is cleared before the
            // base destroy runs; exceptions go to Logger4.a.
            if (adContainer != null) {
                adContainer.stop();
                adContainer.release();
                this.rendering = false;
            }

            super.destroy();
        } catch (Exception e) {
            Logger4.a(e);
        }
    }

    public boolean isVideoAd() {
        return this.isVideo();
    }

    public int getStatusCode() {
        return this.getAdType();
    }

    public String getStatusText() {
        return this.getClickUrl();
    }

    /**
     * Scans the public methods of the listener's runtime class, inherited ones included; any
     * method named onVideoStart sets the flag, which nothing here clears.
     */
    private void checkVideoStartListener() {
        do {
            if (adListener == null) {
                break;
            }

            Method[] methods = adListener.getClass().getMethods();
            for (Method method : methods) {
                if (method.getName().equals("onVideoStart")) {
                    hasVideoStartCallback = true;
                    break;
                }
            }
        } while (false);
    }

    public void setBounds(Rect bounds) {
        // Stores the rectangle in the base class's visibleRect field.
        visibleRect = bounds;
    }

    public Rect getBounds() {
        return visibleRect;
    }

    /**
     * Returns false when no container exists; otherwise returns the container's isAdEnabled
     * result.
     */
    public boolean isAttachable() {
        boolean ret = false;

        do {
            if (adContainer == null) {
                break;
            }

            ret = adContainer.isAdEnabled();
        } while (false);

        Logger4.a(logTag, this + "isAvailableAttachToWindow " + ret, new Object[0]);
        return ret;
    }

    public void setAdSize(CEAdSize adSize) {
        // Only stores the size for the next container; use updateAdSize to resize a live one.
        this.adSize = adSize;
    }

    /**
     * Returns false and leaves the stored size unchanged when no container exists; otherwise
     * applies the size and recomputes the bounds as in isAdReady.
     */
    public boolean updateAdSize(CEAdSize adSize) {
        boolean ret = false;

        do {
            if (adContainer == null) {
                break;
            }

            this.adSize = adSize;

            adContainer.applySize(adSize);

            setBounds(new Rect(0, 0, adContainer.getLayoutId(), adContainer.getLayoutRes()));
            ret = true;
        } while (false);

        return ret;
    }

    /**
     * Any earlier registration is undone first; then the view and all of its descendants receive
     * the dismiss listener.
     */
    public void registerViewForDismiss(View view) {
        clearInteractionView();

        if (null == view) {
            Logger4.a(logTag, this + "registerViewForDismiss but view == null", new Object[0]);
            return;
        }

        List<View> views = new ArrayList<View>();
        collectViews(views, view);

        registerViewForInteraction(view, views);
    }

    public void refreshClickHandler() {
        if(adContainer != null){
            adContainer.showCountdown();
            adContainer.setSkipClickListener(dismissListener);
        }
    }

    public void markPendingStart() {
        pendingStart = true;
    }

    /* ==== the methods are belong to dismiss button event handling ==== */
    private void setClickListener(View view) {
        view.setOnClickListener(dismissListener);
    }

    /**
     * Collects views in pre-order: a root with two leaf children yields the root, then the first
     * child, then the second.
     */
    private void collectViews(List<View> views, View view) {
        views.add(view);
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup group = (ViewGroup) view;
        int n = group.getChildCount();
        for (int index = 0; index < n; index++) {
            View child = group.getChildAt(index);
            collectViews(views, child);
        }
    }

    private void registerViewForInteraction(View view, List list) {
        Logger4.a(logTag, this + "registerViewForInteraction", new Object[0]);

        clearInteractionView();

        // A null view, a null list or an empty list leaves nothing registered, because the
        // previous registration was already cleared.
        if (null == view || null == list || 0 == list.size()) {
            Logger4.a(logTag, this + "registerViewForInteraction but view == null or data == null || List size== 0", new Object[0]);
            return;
        }

        interactionView = new WeakReference<View>(view);
        for (Object obj : list) {
            // Entries that are not views are skipped, since the list is untyped.
            if (!(obj instanceof View)) {
                continue;
            }

            View viewTmp = (View) obj;
            setClickListener(viewTmp);
        }
    }

    private void clearInteractionView() {
        // Does nothing when nothing is registered or the registered root has already been
        // collected.
        if (null == interactionView || null == interactionView.get()) {
            return;
        }

        clearClickListeners(interactionView.get());
        interactionView = null;
    }

    /**
     * Clears the listener on the root and on every current descendant, including any added after
     * registration.
     */
    private void clearClickListeners(View view) {
        view.setOnClickListener(null);

        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup group = (ViewGroup)view;

        int n = group.getChildCount();
        for (int index = 0; index < n; index++) {
            View child = group.getChildAt(index);
            clearClickListeners(child);
        }
    }
}
