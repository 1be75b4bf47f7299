/*
 * Connects an ad view's lifecycle callbacks to Moat SDK trackers for a video, image or web-view
 * ad. Instances come only from create, which needs a non-empty partner code and either a VPAID
 * creative or a random draw below the configured ratio. The first onAutoPlayChanged after a view
 * is attached builds the one tracker that matches the media type. Playback callbacks then become
 * events, which dispatchEvent runs on the main thread. The shared firedEvents set stops repeated
 * starts and one-time events and blocks everything after completion. Any SDK failure sets the
 * static support state to 0, so later instances in the process get no factory and do nothing.
 */
package lornevia.theme;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.moat.analytics.mobile.iwow.MoatAdEvent;
import com.moat.analytics.mobile.iwow.MoatAdEventType;
import com.moat.analytics.mobile.iwow.MoatAnalytics;
import com.moat.analytics.mobile.iwow.MoatFactory;
import com.moat.analytics.mobile.iwow.MoatOptions;
import com.moat.analytics.mobile.iwow.NativeDisplayTracker;
import com.moat.analytics.mobile.iwow.ReactiveVideoTracker;
import com.moat.analytics.mobile.iwow.ReactiveVideoTrackerPlugin;
import com.moat.analytics.mobile.iwow.WebAdTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdViewListener so the ad view can forward attachment, playback, volume and release
 * callbacks; the private constructor leaves create as the only way to build one.
 */
public class MoatTracker implements AdViewListener {

    /**
     * Cached support result shared by all instances: -1 means not yet checked, 1 means supported
     * and 0 means unsupported; isSupported fills it lazily, and any factory or tracker failure
     * forces it to 0 for the rest of the process.
     */
    private static int supportState = -1;

    /**
     * Stays null when support is off, and onRelease clears it; nearly every tracking path checks
     * it, so a null factory quietly makes the instance a no-op.
     */
    private MoatFactory factory = null;

    /**
     * Last volume sent to the video tracker, with -1 meaning none has been sent yet; applyVolume
     * sends only when the new level differs, and stopActiveTracker resets it so the next session
     * sends again.
     */
    private double volume = -1;

    //Video
    private ReactiveVideoTracker videoTracker = null;

    //Image
    private NativeDisplayTracker displayTracker = null;

    //Webview
    private WebAdTracker webTracker = null;

    /**
     * Cleared by onRelease, so every method that reads it checks it for null first, except
     * fillAdParams, whose callers have already checked it.
     */
    private AdData2 adData = null;

    /**
     * Values built by fillAdParams from the config's info object, keyed as in that object; the
     * display path passes them to the factory and the video path sends them with the video start.
     */
    private Map<String, String> adParams = null;
    private String adKey = null;
    /**
     * Set by onClickUrlChanged; both display and video tracker creation return null while it is
     * null, so the click URL must arrive before onAutoPlayChanged.
     */
    private String placement = null;
    /**
     * Set by onTrackingUrlChanged; unlike placement it is not required to create a tracker, and
     * fillAdParams substitutes UNKNOWN when it is empty.
     */
    private String group = null;
    private String appVersion = null;
    /**
     * Chooses which tracker onAutoPlayChanged builds; when support is off the constructor returns
     * early and it stays IMAGE.
     */
    private AdMediaType adType = AdMediaType.IMAGE;
    /**
     * Target view for display tracking, web tracking and the video start; onAutoPlayChanged does
     * nothing until it is set.
     */
    private View adView = null;
    /**
     * Last value from onDurationChanged, sent with the video start; it stays 0 if no duration has
     * arrived.
     */
    private int duration = 0;
    /**
     * True from the first onAutoPlayChanged that has a view until stopActiveTracker runs; it
     * blocks a second start and gates every send.
     */
    private boolean tracking = false;
    private boolean interactive = false;
    /**
     * Thresholds set by onDurationChanged; they stay 0 until then, so any positive position passes
     * all three.
     */
    private int firstQuartile;
    private int midPoint;
    private int thirdQuartile;
    /**
     * Holds names of media types and event types already sent: a media type name marks that its
     * start has run, an event name stops a one-time repeat, and AD_EVT_COMPLETE blocks all later
     * events and volume updates; it is cleared only when a new session starts.
     */
    private Set<String> firedEvents = new HashSet<String>();
    /**
     * Work that arrives off the main thread is posted here; when it is null, such calls are
     * dropped.
     */
    private Handler handler = null;

    /**
     * create replaces this with the config's partnerCode before any tracker is built.
     */
    private String pluginId = "YOUR_MOAT_VIDEO_PARTNER_CODE";
    private Context context = null;
    /**
     * Set by create after construction; fillAdParams reads its info object and fills nothing while
     * it is null.
     */
    private JSONObject config;

    /**
     * When support is off it returns before setting any field, so factory stays null and every
     * later call does nothing; adData is read before the try, which is why create rejects a null
     * ad.
     */
    private MoatTracker(Context context, Handler handler, AdData2 adData, AdMediaType adType) {
        if(MoatTracker.isSupported() == false) {
            return;
        }

        this.context = context;
        this.handler = handler;
        this.adData = adData;
        this.adKey = DeviceInfo5.getAdKey(context);
        this.appVersion = DeviceInfo5.getAppVersion(context);
        this.adType = adType;
        this.interactive = this.adData.isInteractive();

        try {
            this.adParams = new HashMap<String, String>();
            this.factory = MoatFactory.a();
            // A missing factory turns support off for the whole process and releases this
            // instance.
            if(this.factory == null) {
                MoatTracker.supportState = 0;
                onRelease();
                Logger4.log("MOAT", "get null MoatFactory");
            } else {
                Logger4.log("MOAT", "create Moat tracking");
            }
        } catch(Throwable e) {
            MoatTracker.supportState = 0;
            onRelease();
            Logger4.log("MOAT", "create Moat fail %s", e.toString());
            Logger4.logError(e);
        }
    }

    /**
     * Starts the SDK only when the active serving config has Moat enabled, and runs the setup on
     * the main thread, posting it there when called from another thread.
     */
    public static void start(final Application app, final boolean debug) {
        if(app != null) {
            ServingConfig config = AdManager.getInstance(app).getActiveAd();
            if(config != null && config.isMoatEnabled()) {
                if(ThreadUtils2.isMainThread() == true) {
                    initMoat(app, debug);
                } else {
                    Handler mainHandler = new MainHandler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initMoat(app, debug);
                        }
                    });
                }
            }
        }
    }

    /**
     * Both calls go through the analytics singleton; any Throwable is logged and swallowed, so a
     * failure here does not change supportState and trackers are still attempted later.
     */
    private static void initMoat(Application app, boolean debug) {
        try {
            MoatOptions moatOptions = new MoatOptions();
            moatOptions.a = debug;
            MoatAnalytics.a().a(moatOptions, app);
            MoatAnalytics.a().a("YOUR_MOAT_DISPLAY_PARTNER_CODE");
        } catch (Throwable e2) {
            Logger4.logError(e2);
        }
    }

    @Override
    public String describe() {
        return "MOAT";
    }

    @Override
    public void onViewAttached(View view) {
        // A null view is ignored; a replacement view after tracking has begun is used only by the
        // later video start in onVideoLoaded.
        if(view != null) {
            if (adView != view) {
                adView = view;
            }
        }
    }

    @Override
    public synchronized void onAutoPlayChanged(boolean autoplay) {
        if(adView != null && tracking == false) {
            firedEvents.clear();
            tracking = true;
            switch(adType) {
                case VIDEO:
                    // The video tracker is only created here. onVideoLoaded records VIDEO in
                    // firedEvents, and pause, play, complete and stop events wait for that record.
                    videoTracker = createVideoTracker(factory, adParams, adData, adKey, placement, appVersion, group);
                    break;
                case IMAGE:
                    displayTracker = createDisplayTracker(adView, factory,
                            adParams, adData, adKey, placement, appVersion, group);
                    startImageTracking();
                    break;
                case WEBVIEW:
                    // Any other view gets no tracker, yet tracking stays true until a stop.
                    if(adView instanceof WebView) {
                        webTracker = createWebTracker((WebView) adView, factory);
                        startWebViewTracking();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public synchronized void onStop() {
        if (ThreadUtils2.isMainThread()) {
            stopActiveTracker();
        } else if (handler != null){
            handler.post( new Runnable() {
                @Override
                public void run() {
                    try {
                        stopActiveTracker();
                    } catch(Throwable e) {
                        Logger4.logError(e);
                    }
                }
            });
        }
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return interactive;
    }

    @Override
    public boolean isViewAttached() {
        return tracking;
    }

    @Override
    public void onTrackingUrlChanged(String url) {
        if(url != null) {
            group = url;
        }
    }

    @Override
    public void onClickUrlChanged(String url) {
        if(url != null) {
            placement = url;
        }
    }

    @Override
    public void onVideoLoaded() {
        if (factory != null &&
                firedEvents.contains(AdMediaType.VIDEO.toString()) == false) {
            if (videoTracker != null && adData != null) {
                if (tracking == true) {
                    for (String key : adParams.keySet()) {
                        Logger4.log("MOAT", "moat trackVideoAd key %s value %s", key,
                                adParams.get(key));
                    }

                    videoTracker.a(adParams, duration, adView);
                    firedEvents.add(AdMediaType.VIDEO.toString());
                    Logger4.log("MOAT", "moat trackVideoAd duration %d for adid %d", duration, adData.getAdId());
                }
            }
        }
    }

    @Override
    public void onProgress(int position) {
        if(position > firstQuartile) {
            onFirstQuartile(position);
        }
        if(position > midPoint) {
            onMidPoint(position);
        }
        if(position > thirdQuartile) {
            onThirdQuartile(position);
        }
    }

    @Override
    public void onDurationChanged(int duration) {
        this.duration = duration;
        firstQuartile = this.duration / 4;
        midPoint = this.duration / 2;
        thirdQuartile = this.duration * 3 / 4;
    }

    private void startImageTracking() {
        // Same thread rule as onStop; a Throwable from the posted run is logged and dropped.
        if (ThreadUtils2.isMainThread()) {
            trackImageAd();
        } else if (handler != null){
            handler.post( new Runnable() {
                @Override
                public void run() {
                    try {
                        trackImageAd();
                    } catch(Throwable e) {
                        Logger4.logError(e);
                    }
                }
            });
        }
    }

    /**
     * Records IMAGE before calling the tracker, so a call that throws is not retried in this
     * session.
     */
    final void trackImageAd() {
        if (factory != null &&
                firedEvents.contains(AdMediaType.IMAGE.toString()) == false) {
            if (displayTracker != null && adData != null) {
                if(tracking == true) {
                    for (String key : adParams.keySet()) {
                        Logger4.log("MOAT", "moat trackImageAd key %s value %s", key, adParams
                                .get(key));
                    }

                    firedEvents.add(AdMediaType.IMAGE.toString());
                    displayTracker.a();
                    Logger4.log("MOAT", "moat trackImageAd for adid %d", adData.getAdId());
                }
            }
        }
    }

    private void startWebViewTracking() {
        // Same thread rule as startImageTracking.
        if (ThreadUtils2.isMainThread()) {
            trackWebViewAd();
        } else if (handler != null){
            handler.post( new Runnable() {
                @Override
                public void run() {
                    try {
                        trackWebViewAd();
                    } catch(Throwable e) {
                        Logger4.logError(e);
                    }
                }
            });
        }
    }

    /**
     * Sends no params, unlike the image and video paths, and records WEBVIEW first so it runs once
     * per session.
     */
    final void trackWebViewAd() {
        if (factory != null &&
                firedEvents.contains(AdMediaType.WEBVIEW.toString()) == false) {
            if (webTracker != null && adData != null) {
                if (tracking == true) {

                    firedEvents.add(AdMediaType.WEBVIEW.toString());
                    webTracker.a();
                    Logger4.log("MOAT", "moat trackWebViewAd for adid %d", adData.getAdId());
                }
            }
        }
    }

    @Override
    public void onResume(int position) {
        dispatchEvent(MoatAdEventType.AD_EVT_START, position, true);
    }

    private void onFirstQuartile(int position) {
        dispatchEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, position, true);
    }

    private void onMidPoint(int position) {
        dispatchEvent(MoatAdEventType.AD_EVT_MID_POINT, position, true);
    }

    private void onThirdQuartile(int position) {
        dispatchEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, position, true);
    }

    @Override
    public void onBuffering(int position) {
        onDurationReport(position);
    }

    /**
     * COMPLETE can only follow the VIDEO record from onVideoLoaded; after it, dispatchEventNow and
     * applyVolume ignore everything.
     */
    @Override
    public void onDurationReport(int position) {
        if(firedEvents.contains(AdMediaType.VIDEO.toString())) {
            dispatchEvent(MoatAdEventType.AD_EVT_COMPLETE, position, true);
        }
    }

    @Override
    public void onPause(int position) {
        if(firedEvents.contains(AdMediaType.VIDEO.toString())) {
            dispatchEvent(MoatAdEventType.AD_EVT_PAUSED, position, false);
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onPlay(int position) {
        // Not one-time, so every play after the video start is sent until completion.
        if(firedEvents.contains(AdMediaType.VIDEO.toString())) {
            dispatchEvent(MoatAdEventType.AD_EVT_PLAYING, position, false);
        }
    }

    @Override
    public void onProgressUpdate(int position) {
        if(firedEvents.contains(AdMediaType.VIDEO.toString())) {
            dispatchEvent(MoatAdEventType.AD_EVT_STOPPED, position, true);
        }
    }

    @Override
    public void onClick() {

    }

    @Override
    public void onVolumeStart(int position, double volume) {
        updateVolume(true);
    }

    @Override
    public void onVolumeChanged(int position, double volume) {
        updateVolume(false);
    }

    @Override
    public void onVolumeProgress(int position, double volume) {

    }

    @Override
    public void onViewDetached(View view) {

    }

    /**
     * Main-thread calls send at once; other calls are posted in call order, and without a handler
     * they are dropped.
     */
    private void dispatchEvent(final MoatAdEventType type, final int position, final boolean isOneTime) {
        if (ThreadUtils2.isMainThread()) {
            dispatchEventNow(type, position, isOneTime);
        } else if (handler != null){
            handler.post( new Runnable() {
                @Override
                public void run() {
                    try {
                        dispatchEventNow(type, position, isOneTime);
                    } catch(Throwable e) {
                        Logger4.logError(e);
                    }
                }
            });
        }
    }

    /**
     * An event needs an active session and a video tracker; a one-time type already recorded is
     * skipped, nothing passes once COMPLETE is recorded, and every type sent is recorded, so
     * COMPLETE followed by PLAYING sends only COMPLETE.
     */
    final void dispatchEventNow(final MoatAdEventType type, final int position, final boolean isOneTime) {
        if (tracking == true && factory != null &&
                videoTracker != null && adData != null) {
            if(isOneTime == true && firedEvents.contains(type.toString())) {
                return;
            }

            if(firedEvents.contains(MoatAdEventType.AD_EVT_COMPLETE.toString())) {
                return;
            }
            firedEvents.add(type.toString());
            MoatAdEvent event = new MoatAdEvent(type, position);
            videoTracker.a(event);
            Logger4.log("MOAT", "moat dispatchEvent type = " + type + " position %d for adid %d", position, adData.getAdId());
        }
    }

    /**
     * Same thread rule as dispatchEvent, with the flag copied into a final for the posted run.
     */
    private void updateVolume(boolean fullVolume) {
        if (ThreadUtils2.isMainThread()) {
            applyVolume(fullVolume);
        } else if (handler != null){
            final boolean finalVolume = fullVolume;
            handler.post( new Runnable() {
                @Override
                public void run() {
                    try{
                        applyVolume(finalVolume);
                    } catch(Throwable e) {
                        Logger4.logError(e);
                    }
                }
            });
        }
    }

    /**
     * Sends only during a session, before completion, and when the level differs from the last one
     * sent; it also rechecks isSupported, so a failure elsewhere stops volume updates.
     */
    private void applyVolume(boolean fullVolume) {
        if (tracking == true &&
                firedEvents.contains(MoatAdEventType.AD_EVT_COMPLETE.toString()) == false) {
            if (isSupported() == true && factory != null &&
                    videoTracker != null && adData != null) {
                double newVolume = fullVolume ? MoatAdEvent.b : MoatAdEvent.c;
                if (volume != newVolume) {
                    volume = newVolume;
                    videoTracker.a(volume);
                    Logger4.log("MOAT", "moat setPlayerVolume for adid %d, volume: %f", adData.getAdId(), volume);
                }
            }
        }
    }

    /**
     * A null view or factory returns null without touching supportState; a null tracker or a
     * Throwable turns support off process-wide and releases this instance.
     */
    private WebAdTracker createWebTracker(WebView webView, MoatFactory factory) {
        WebAdTracker trackerReturned = null;
        if(webView != null && factory != null) {
            try {
                trackerReturned = factory.a(webView);
                if (trackerReturned == null) {
                    MoatTracker.supportState = 0;
                    onRelease();
                    Logger4.log("MOAT", "create WebAdTracker null");
                }
            } catch(Throwable e) {
                MoatTracker.supportState = 0;
                onRelease();
                Logger4.log("MOAT", "create WebAdTracker fail %s", e.toString());
                Logger4.logError(e);
            }
        }
        return trackerReturned;
    }

    /**
     * All arguments except group must be non-null; otherwise it returns null and leaves
     * supportState unchanged.
     */
    private NativeDisplayTracker createDisplayTracker(View adView, MoatFactory factory,
                                                      Map<String, String> adParams, AdData2 adData,
                                                      String adKey, String placement,
                                                      String appVersion, String group) {
        NativeDisplayTracker trackerReturned = null;
        if(adView != null && factory != null && adParams != null
                && adData != null && adKey != null && placement != null
                && appVersion != null) {
            try {
                // The params must be filled before the factory call because they are passed into
                // it. The video path fills them afterwards, since they are only sent in onVideoLoaded.
                fillAdParams(adParams, appVersion, group, placement);
                NativeDisplayTracker tracker = factory.a(adView, adParams);
                if (tracker != null) {
                    trackerReturned = tracker;
                    Logger4.log("MOAT", "NativeDisplayTracker is created for adid %d", adData.getAdId());
                } else {
                    MoatTracker.supportState = 0;
                    onRelease();
                    Logger4.log("MOAT", "create NativeDisplayTracker null");
                }
            } catch(Throwable e) {
                MoatTracker.supportState = 0;
                onRelease();
                Logger4.log("MOAT", "create NativeDisplayTracker fail %s", e.toString());
                Logger4.logError(e);
            }
        }
        return trackerReturned;
    }

    /**
     * Uses the pluginId set by create; the params are filled only after the tracker exists, and
     * only tracker failures, not a missing argument, turn support off.
     */
    private ReactiveVideoTracker createVideoTracker(MoatFactory factory, Map<String, String> adParams, AdData2 adData,
                                                    String adKey, String placement, String appVersion, String group) {
        ReactiveVideoTracker trackerReturned = null;
        if(factory != null && adParams != null && adData != null && adKey != null
                && placement != null && appVersion != null) {
            try {
                ReactiveVideoTracker tracker = factory.a(new ReactiveVideoTrackerPlugin(pluginId));
                if (tracker != null) {
                    trackerReturned = tracker;
                    fillAdParams(adParams, appVersion, group, placement);
                    Logger4.log("MOAT", "NativeVideoTracker is created for adid %d", adData.getAdId());
                } else {
                    MoatTracker.supportState = 0;
                    onRelease();
                    Logger4.log("MOAT", "create NativeVideoTracker null");
                }
            } catch(Throwable e) {
                MoatTracker.supportState = 0;
                onRelease();
                Logger4.log("MOAT", "create NativeVideoTracker fail %s", e.toString());
                Logger4.logError(e);
            }
        }
        return trackerReturned;
    }

    /**
     * For each key in the config's info object, expands that value's macros with the request
     * params and a macro config built from a copy of the ad's extra plus PLACEMENT and GROUP, then
     * stores the result under the same key; the copy leaves the ad's own extra unchanged, and a
     * JSONException stops the loop but keeps keys already written.
     */
    void fillAdParams(Map<String, String> adParams, String appVersion, String group,
                              String placement) {
        if(config != null) {
            JSONObject info = config.optJSONObject("info");
            if(info != null) {
                Iterator<String> keys = info.keys();
                JSONObject additionalExtra = adData.getExtra();
                try {
                    JSONObject extra;
                    if(additionalExtra == null) {
                        extra = new JSONObject();
                    } else {
                        extra = new JSONObject(additionalExtra.toString());
                    }
                    extra.put("placement".toUpperCase(), StringUtils2.isEmpty(placement) ? "UNKNOWN" : placement);
                    extra.put("group".toUpperCase(), StringUtils2.isEmpty(group) ? "UNKNOWN" : group);
                    while(keys.hasNext()) {
                        String key = keys.next();
                        adParams.put(
                                key,
                                TrackingManager
                                        .replaceMacrosWithConfig(
                                                info.optString(key),
                                                AdManager
                                                        .getInstance(context)
                                                        .getRequestParams(), MacroConfig.fromJson(extra.toString())));
                    }
                } catch(JSONException e) {
                    Logger4.logError(e);
                }
            }
        }
    }

    @Override
    public void onRelease() {
        onStop();
        context = null;
        adData = null;
        factory = null;
        config = null;
    }

    final void stopActiveTracker() {
        // Only one tracker exists per session, so the else-if chain stops whichever one was built;
        // firedEvents is left intact, but later events fail because the video tracker is now null.
        if(tracking == true) {

            int adId = 0;
            if(adData != null) {
                adId = adData.getAdId();
            }
            if(videoTracker != null) {
                videoTracker.b();
                videoTracker = null;
                Logger4.log("MOAT", "NativeVideoTracker stopTracking for adid %d", adId);
            } else if(displayTracker != null) {
                displayTracker.b();
                displayTracker = null;
                Logger4.log("MOAT", "NativeDisplayTracker stopTracking for adid %d", adId);
            } else if(webTracker != null) {
                webTracker.b();
                webTracker = null;
                Logger4.log("MOAT", "WebAdTracker stopTracking for adid %d", adId);
            }
            // Resetting volume and the flag lets the next onAutoPlayChanged start a fresh session
            // and send the volume again.
            volume = -1;
            tracking = false;
        }
    }

    /**
     * The first call decides: below API 21 it is unsupported, otherwise building MoatOptions tests
     * whether the SDK is present; the result is logged once and reused, unless a later failure
     * sets it to 0.
     */
    public static boolean isSupported() {
        if(supportState == -1) {
            if(Build.VERSION.SDK_INT < 21) {
                supportState = 0;
            } else {
                try {
                    // Probes whether the Moat SDK classes are available
                    new MoatOptions();
                    supportState = 1;
                } catch(Throwable e) {
                    supportState = 0;
                }
            }
            Logger4.logInfo("is support moat sdk " + (supportState == 1));
        }

        if(supportState != 1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the moat2 array from the ad's tracking config, or null when the ad or config is
     * missing or the key is absent or not an array.
     */
    public static JSONArray getMoatConfigs(AdData2 adData) {
        if (adData != null && adData.getTrackingConfig() != null) {
            return adData.getTrackingConfig().optJSONArray("moat2");
        }
        return null;
    }

    /**
     * Returns null unless context, ad and config are present and partnerCode is non-empty; VPAID
     * creatives are always tracked, and others only when a random value in [0, 1) falls below
     * ratio, so 0.25 tracks about a quarter and a missing ratio tracks none; an unsupported
     * process still gets an instance, and that instance does nothing.
     */
    public static MoatTracker create(Context context, Handler handler, AdData2 adData, AdMediaType adType, JSONObject config) {
        if (context != null && adData != null && config != null) {
            String pluginId = config.optString("partnerCode", "");
            if (!pluginId.isEmpty()) {
                boolean shouldTrack = false;
                boolean isTrackEnabled = new Random().nextDouble() < config.optDouble("ratio", 0.0);
                String type = adData.getCreativeType().toString();
                if (type.contains("VPAID")) {
                    shouldTrack = true;
                } else if (isTrackEnabled) {
                    shouldTrack = true;
                }
                if (shouldTrack) {
                    MoatTracker tracker = new MoatTracker(context, handler, adData, adType);
                    tracker.pluginId = pluginId;
                    tracker.config = config;
                    return tracker;
                }
            }
        }
        return null;
    }
}
