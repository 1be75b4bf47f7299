/*
 * Feeds video ad playback and volume events from an ad view into an AVID managed video session, so
 * that IAS verification scripts can measure them. Trackers come only from create, which keeps each
 * IAS url from the ad's debug data according to its configured ratio. Autoplay callbacks open the
 * session, register the ad view and friendly obstructions, and inject the macro-expanded urls.
 * Playback callbacks become event types and are moved to the main thread through the handler;
 * recordEvent then forwards them, and sentEvents removes repeats within each session. A completion
 * or stop ends the session, and onRelease drops all references.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.integralads.avid.library.torrobex.session.AvidAdSessionManager;
import com.integralads.avid.library.torrobex.session.AvidManagedVideoAdSession;
import com.integralads.avid.library.torrobex.session.ExternalAvidAdSessionContext;
import com.integralads.avid.library.torrobex.video.AvidVideoPlaybackListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>IAS</b> integration class. Use this to start tracking adViews and recording events with IAS
 */
public class AdVerificationTracker implements AdViewListener {
    private View adView = null;
    private String placement = null;
    /**
     * Cached result of isSupported, shared by all instances: -1 means not yet checked, 0
     * unsupported and 1 supported.
     */
    private static int supportState = -1;
    /**
     * Millisecond thresholds set by onDurationChanged. They start at 0, so before a duration
     * arrives any positive progress passes all three.
     */
    private int firstQuartile = 0;
    private int midpoint = 0;
    private int thirdQuartile = 0;
    /**
     * Last volume sent through recordVolume, where -1 means none yet, so the first value other
     * than -1 is always treated as a change. endSession resets it.
     */
    private double volume = -1;
    /**
     * Set by onAutoPlayChanged and the volume callbacks. While true, onVolumeProgress reports 0
     * instead of the volume it is given.
     */
    boolean mute = true;
    /**
     * True only while startSession has left a session in place. Both recordEvent and recordVolume
     * require it.
     */
    private boolean sessionStarted = false;
    /**
     * Copied from the ad data at construction and returned by isAutoPlayEnabled.
     */
    private boolean enabled = false;

    private Context context;
    private Activity activity;

    private AdData2 adData;
    private Handler handler;
    private AdMediaType adFormat;
    private AdContext dataManager;

    /**
     * Views to register as friendly obstructions. The weak keys let a view be collected once
     * nothing else holds it, and only the keys matter.
     */
    private WeakHashMap<View, String> friendlyViews;
    /**
     * Names of the event types recorded in the current session, cleared by startSession. They both
     * skip repeats and block everything after COMPLETE or STOPPED.
     */
    private HashSet<String> sentEvents;
    /**
     * IAS script urls chosen by create, expanded and injected into each new session.
     */
    private ArrayList<String> urls;

    private ExternalAvidAdSessionContext sessionContext = null;
    private AvidManagedVideoAdSession session = null;
    private AvidVideoPlaybackListener videoPlaybackListener = null;

    /**
     * Check if IAS is supported on this platform
     *
     * @return true if running on Android 5.0 lollipop or later and the IAS library is present
     */
    public static boolean isSupported() {
        // The check runs once, and later calls reuse the cached state.
        if (supportState == -1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                supportState = 0;
            } else {
                try {
                    // Looking up the library class by name lets this code run without the IAS
                    // library; a missing class marks support as 0.
                    Class.forName("com.integralads.avid.library.torrobex.session.ExternalAvidAdSessionContext");
                    supportState = 1;
                } catch (ClassNotFoundException ignored) {
                    supportState = 0;
                }
            }
            Logger4.debug("IAS is supported: " + (supportState == 1), new Object[0]);
            Logger4.debugTag("IAS", "IAS is supported: " + (supportState == 1), new Object[0]);
        }
        return supportState == 1;
    }

    /**
     * Creates a new instance of the validator for creatives supplied with IAS
     * entries.
     *
     * @param context Android context
     * @param handler The main thread handler for the view
     * @param adData AdData instance containing the IAS entries
     * @param adFormat The video format
     *
     * @return instance of `AdVerificationTracker` if IAS is supported and at least one IAS url was selected, <code>null</code> otherwise
     */
    public static AdVerificationTracker create(Context context, Handler handler, AdData2 adData, AdMediaType adFormat) {
        AdVerificationTracker iasVerificationTracker = null;
        // A null argument or an unsupported platform yields null rather than an exception.
        if (isSupported() && context != null && handler!= null && adData != null && adFormat != null) {
            // Each entry of the ias array in the debug data holds a url and a ratio.
            JSONArray iasArray = adData.getDebugData() == null ? null : adData.getDebugData().optJSONArray("ias");
            if (iasArray != null) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0, len = iasArray.length(); i < len; i++) {
                    JSONObject json = iasArray.optJSONObject(i);
                    if (json != null) {
                        String url = json.optString("url", "");
                        // Each entry is sampled on its own: a ratio of 0.25 keeps its url in about
                        // a quarter of trackers, a missing ratio defaults to 0 and never keeps it,
                        // and a ratio of 1 or more always keeps it. Empty urls are skipped.
                        if (!url.isEmpty() && new Random().nextDouble() < json.optDouble("ratio", 0)) {
                            list.add(url);
                        }
                    }
                }
                // No tracker is built when no url survives sampling, so callers must handle null.
                if (!list.isEmpty()) {
                    iasVerificationTracker = new AdVerificationTracker(context, handler, adData, adFormat, list);
                }
            }
        }
        return iasVerificationTracker;
    }

    private AdVerificationTracker(Context context, Handler handler, AdData2 adData, AdMediaType adFormat, ArrayList<String> urls) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException. The activity is
        // later passed to registerAdView.
        this.activity = (Activity)context;
        this.adData = adData;
        this.handler = handler;
        this.adFormat = adFormat;
        this.urls = urls;
        // dataManager supplies the request params for macro expansion; while it is null,
        // injectUrls injects nothing.
        this.dataManager = AdManager.getInstance(this.context).getAdContext();
        this.enabled = adData.isAutoPlayEnabled();

        sentEvents = new HashSet<>();
        friendlyViews = new WeakHashMap<>();
        // One session context, carrying the app's version code, is reused by every session this
        // tracker starts.
        sessionContext = new ExternalAvidAdSessionContext(String.valueOf(BuildConfig.versionCode), true);
    }

    /**
     * Builds a macro config from the ad's extras plus its ad, placement, campaign, creative,
     * provider and unit ids, then expands each url and injects it as a JavaScript resource. It
     * dereferences session, so it must run after startSession has assigned one.
     */
    private void injectUrls() {
        if (dataManager != null) {
            MacroConfig config;
            try {
                JSONObject data = adData.getExtras();
                String adId = data != null ? data.optString("AD_ID", "UNKNOWN") : "UNKNOWN";

                String creativeId = String.valueOf(adData.getCreativeId());
                // A creative id of -1 or 0 is treated as absent, so CREATIVE_ID from the extras is
                // used, falling back to UNKNOWN.
                if ( creativeId.equals("-1") || creativeId.equals("0") ) {
                    creativeId = data != null ? data.optString("CREATIVE_ID", "UNKNOWN") : "UNKNOWN";
                }

                String campaignId = adData.getCampaignId();

                // Copying through a string round trip keeps the puts below from changing the ad's
                // own extras object.
                data = data == null ? new JSONObject() : new JSONObject(data.toString());
                data.put("ADID", adData.getAdId());
                data.put("AD_ID", StringUtils2.isEmpty(adId) ? "UNKNOWN" : adId);
                // The key becomes PLACEMENT. Its value comes from onClickUrlChanged, so if no url
                // has arrived by session start it is UNKNOWN.
                data.put("placement".toUpperCase(), StringUtils2.isEmpty(placement) ? "UNKNOWN" : placement);
                data.put("CAMPAIGN_ID", StringUtils2.isEmpty(campaignId) ? "UNKNOWN" : campaignId);
                data.put("CREATIVE_ID", StringUtils2.isEmpty(creativeId) ? "UNKNOWN" : creativeId);
                data.put("PROVIDER_ID", adData.getProviderId());
                data.put("UNIT_ID", adData.getUnitId());

                config = MacroConfig.fromJson(data.toString());
            } catch (JSONException ex) {
                Logger4.exception(ex);
                // On a JSON failure no url is injected, and the session runs without IAS scripts.
                return;
            }
            for (String url: urls) {
                String finalUrl = TrackingManager.replaceMacrosWithConfig(url, dataManager.getRequestParams(), config);
                session.injectJavaScriptResource(finalUrl);
            }
        } else {
            Logger4.error("[injectUrls] mDataManager is null");
        }
    }

    /**
     * Runs recordEvent at once on the main thread and otherwise posts it to the handler, so
     * recordEvent itself never runs on a background caller's thread.
     */
    private void fireEvent(final EventType2 eventType, final boolean force) {
        if (ThreadUtils2.isMainThread()) {
            recordEvent(eventType, force);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordEvent(eventType, force);
                }
            });
        }
    }

    /**
     * Does nothing until onViewAttached has supplied a view. For VIDEO it replaces any running
     * session, takes its playback listener, registers the view and injects the urls; other formats
     * create no session.
     */
    final void startSession() {
        try {
            if (adView != null) {
                switch (adFormat) {
                    case VIDEO:
                        // A session still running is ended before the new one replaces it.
                        if (session != null) {
                            endSession();
                        }
                        session = AvidAdSessionManager.startAvidManagedVideoAdSession(context, sessionContext);
                        videoPlaybackListener = session.getAvidVideoPlaybackListener();
                        session.registerAdView(adView, activity);
                        injectUrls();
                        break;
                    default:
                        break;
                }
                // Friendly views gathered so far are registered here. Views added after this point
                // wait for the next startSession.
                for (View view: friendlyViews.keySet()) {
                    if (session != null)
                        session.registerFriendlyObstruction(view);
                }

                // Clearing the sent events lets the new session record LOADED, START and the
                // quartiles again.
                sentEvents.clear();
                sessionStarted = session != null;
            }
        } catch (Throwable ex) {
            // Any failure is logged and swallowed, so sessionStarted keeps its previous value.
            Logger4.exception(ex);
        }
    }

    /**
     * Forwards an event only while a session runs and before COMPLETE or STOPPED has been sent. A
     * non-forced event is dropped once sent, while forced ones (PAUSE, RESUME, CLICK) repeat. The
     * name is added before the calls, so an event whose call throws still counts as sent.
     */
    private void recordEvent(EventType2 eventType, boolean force) {
        if (sessionStarted && videoPlaybackListener != null &&
                !sentEvents.contains(EventType2.COMPLETE.toString()) && !sentEvents.contains(EventType2.STOPPED.toString()) &&
                (force || !sentEvents.contains(eventType.toString())) ) {
            try {
                sentEvents.add(eventType.toString());
                switch (eventType) {
                    case LOADED:
                        // LOADED also marks the deferred session ready before reporting the load.
                        session.getAvidDeferredAdSessionListener().recordReadyEvent();
                        videoPlaybackListener.recordAdLoadedEvent();
                        break;
                    case START:
                        // One START reports start, video start and impression together.
                        videoPlaybackListener.recordAdStartedEvent();
                        videoPlaybackListener.recordAdVideoStartEvent();
                        videoPlaybackListener.recordAdImpressionEvent();
                        break;
                    case PAUSE:
                        videoPlaybackListener.recordAdPausedEvent();
                        break;
                    case RESUME:
                        videoPlaybackListener.recordAdPlayingEvent();
                        break;
                    case SKIP:
                        videoPlaybackListener.recordAdSkippedEvent();
                        break;
                    case COMPLETE:
                        // COMPLETE also sends a stop, and its name then blocks every later event
                        // in this session.
                        videoPlaybackListener.recordAdCompleteEvent();
                        videoPlaybackListener.recordAdStoppedEvent();
                        break;
                    case STOPPED:
                        videoPlaybackListener.recordAdStoppedEvent();
                        break;
                    case FIRST_QUARTILE:
                        videoPlaybackListener.recordAdVideoFirstQuartileEvent();
                        break;
                    case MIDPOINT:
                        videoPlaybackListener.recordAdVideoMidpointEvent();
                        break;
                    case THIRD_QUARTILE:
                        videoPlaybackListener.recordAdVideoThirdQuartileEvent();
                        break;
                    case CLICK:
                        videoPlaybackListener.recordAdClickThruEvent();
                        break;
                }
            } catch (Throwable ex) {
                Logger4.exception(ex);
            }
        }
    }

    /**
     * Clears the started flag and the volume cache first, so events arriving during or after
     * teardown are dropped even if ending throws. sentEvents is kept until the next startSession,
     * so isViewAttached can still return true.
     */
    final void endSession() {
        sessionStarted = false;
        volume = -1;
        try {
            if (session != null) {
                session.unregisterAdView(adView);
                session.endSession();
                session = null;
                videoPlaybackListener = null;
            }
        } catch (Throwable ex) {
            Logger4.exception(ex);
        }
    }

    /** Notifies the validator of a volume change in the associated ad view to the one provided
     * <p> in percentage range (0.0 - 1.0) </p>
     */
    private void recordVolume(double value) {
        // Repeated values are skipped: two progress callbacks at 0.5 report once, as 50.
        if (volume != value) {
            volume = value;
            try {
                // Volume is sent only after START and before COMPLETE or STOPPED. The cache is
                // updated even when nothing is sent, so a level first seen before START is not
                // sent later unless it changes.
                if (sessionStarted && videoPlaybackListener != null && sentEvents.contains(EventType2.START.toString()) &&
                        !sentEvents.contains(EventType2.COMPLETE.toString()) && !sentEvents.contains(EventType2.STOPPED.toString())) {
                    // The 0.0 to 1.0 fraction becomes a whole percent by truncation, so 0.337
                    // gives 33.
                    videoPlaybackListener.recordAdVolumeChangeEvent((int)(volume * 100));
                }
            } catch (Throwable ex) {
                Logger4.exception(ex);
            }
        }
    }

    /** Sets the view that is tracked as the ad view */
    @Override
    public void onViewAttached(View view) {
        // A new view takes effect only at the next startSession.
        if (view != null && adView != view) {
            adView = view;
        }
    }

    /** Sets the placement reported to IAS */
    @Override
    public void onClickUrlChanged(String url) { if (url != null) placement = url; }

    @Override
    public void onTrackingUrlChanged(String url) {}

    /** Adds a view that is registered as a friendly obstruction when the session starts */
    @Override
    public void onViewDetached(View view) {
        if (view != null) {
            // Adding the same view twice keeps one entry.
            friendlyViews.put(view, "");
        }
    }

    @Override
    public String describe() {
        return "IAS";
    }

    /** Stores the mute state and starts the IAS session on the main thread */
    @Override
    public synchronized void onAutoPlayChanged(boolean enabled) {
        // The enabled flag is stored as the mute state, and every call starts a new session,
        // ending any session already running.
        mute = enabled;
        if (ThreadUtils2.isMainThread()) {
            startSession();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startSession();
                }
            });
        }
    }

    /** Ends the IAS session on the main thread */
    @Override
    public synchronized void onStop() {
        if (ThreadUtils2.isMainThread()) {
            endSession();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    endSession();
                }
            });
        }
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return enabled;
    }

    /** Check if the session has started or any event was recorded */
    @Override
    public boolean isViewAttached() {
        // Stays true after endSession if the last session recorded any event.
        return sentEvents.size() > 0 || sessionStarted;
    }

    /** Records the ad loaded event */
    @Override
    public void onVideoLoaded() { fireEvent(EventType2.LOADED, false); }

    /** Notifies the object that the media duration has been calculated */
    @Override
    public void onDurationChanged(int duration) {
        // Integer division rounds each point down, so a duration of 10001 ms gives 2500, 5000 and
        // 7500.
        this.firstQuartile = duration / 4;
        this.midpoint = duration / 2;
        this.thirdQuartile = (duration * 3) / 4;
    }

    /** Notifies the object that the media progress has advanced to the given point */
    @Override
    public void onProgress(int ms) {
        // Each quartile is checked separately, so a single jump past three quarters fires all
        // three in order. They are not forced, so recordEvent drops the repeats that later
        // progress produces.
        if (ms > firstQuartile) fireEvent(EventType2.FIRST_QUARTILE, false);
        if (ms > midpoint) fireEvent(EventType2.MIDPOINT, false);
        if (ms > thirdQuartile) fireEvent(EventType2.THIRD_QUARTILE, false);
    }

    /** Records the ad start event */
    @Override
    public void onResume(int ms) {
        // START is not forced, so later calls in the same session are ignored.
        fireEvent(EventType2.START, false);
    }

    /** Notifies the object that the ad has been paused at the given `ms` ms */
    @Override
    public void onPause(int ms) {
        // Forced so that each pause is reported, not only the first.
        fireEvent(EventType2.PAUSE, true);
    }

    /** Records the ad resume event */
    @Override
    public void onPlay(int ms) { fireEvent(EventType2.RESUME, true); }

    /** Notify that an ad has completed */
    @Override
    public void onDurationReport(int ms) {
        // COMPLETE is sent or posted before onStop, so when both are posted the handler runs them
        // in that order and COMPLETE reaches the session before it ends.
        fireEvent(EventType2.COMPLETE, false);
        onStop();
    }

    /** Records the ad stopped event and ends the session */
    @Override
    public void onProgressUpdate(int ms) {
        // Same order as onDurationReport: STOPPED reaches the session before it ends.
        fireEvent(EventType2.STOPPED, false);
        onStop();
    }

    @Override
    public void onDismiss() {}

    /** Notifies the object that the ad is skipped */
    @Override
    public void onBuffering(int ms) { fireEvent(EventType2.SKIP, false); }

    /** Marks the ad as muted and records a zero volume */
    @Override
    public void onVolumeStart(int duration, double volume) {
        // Records 0 rather than the given volume, and the mute flag makes later onVolumeProgress
        // calls report 0 as well.
        mute = true;
        if (ThreadUtils2.isMainThread()) {
            recordVolume(0);
        } else {
            handler.post(new Runnable() {
            @Override
            public void run() {
                recordVolume(0);
            }
        });
        }
    }

    /**
     * Marks the ad as unmuted and records the given volume
     * <p>(0.0 - 1.0) range</p>
     */
    @Override
    public void onVolumeChanged(int duration, final double volume) {
        // Clearing the mute flag lets onVolumeProgress report real levels again.
        mute = false;
        if (ThreadUtils2.isMainThread()) {
            recordVolume(volume);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordVolume(volume);
                }
            });
        }
    }

    /** Records the given volume, or zero while the ad is muted */
    @Override
    public void onVolumeProgress(int duration, final double volume) {
        // Off the main thread, mute is read when the posted task runs, so a mute change in between
        // decides the reported level.
        if (ThreadUtils2.isMainThread()) {
            recordVolume(mute ? 0 : volume);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordVolume(mute ? 0 : volume);
                }
            });
        }
    }

    /** Notifies the object that the ad was clicked */
    @Override
    public void onClick() { fireEvent(EventType2.CLICK, true); }

    /** Release all cycle bound objects */
    @Override
    public void onRelease() {
        // onStop comes first, while the handler is still set, because off the main thread it needs
        // the handler to post endSession.
        onStop();
        context = null;
        activity = null;
        adData = null;
        handler = null;
        adFormat = null;
        adView = null;
        placement = null;
        dataManager = null;
        urls.clear();
        // With urls and sentEvents set to null, a released tracker cannot be restarted; a new one
        // must come from create.
        urls = null;
        friendlyViews.clear();
        sentEvents.clear();
        sentEvents = null;
        sessionContext = null;
        videoPlaybackListener = null;
        sessionStarted = false;
    }
}
