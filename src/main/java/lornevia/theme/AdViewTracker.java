/*
 * Tracks one ad's lifecycle on screen and fans each event out to registered view listeners,
 * impression listeners and an AdEventSink. Every timer is posted on a handler bound to the main
 * looper: a 500 ms runnable polls volume, a delayed runnable fires the viewable impression, and an
 * off-screen runnable ends the current showing. tryFireEvent keeps one-shot events to a single
 * send per showing by recording them in firedEvents. handleOffScreenTimeout either deactivates the
 * tracker or, for a repeatable ad, clears that record and advances the sequence number so the
 * token changes. Once active is false, most public methods do nothing; destroy sets it after
 * releasing listeners and dropping the context and handler.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdViewTracker implements TimedAdListener
{
    /**
     * Events already sent in the current showing; cleared only when a repeatable ad starts a new
     * showing in handleOffScreenTimeout.
     */
    private Set<EventType2> firedEvents = new HashSet<EventType2>();
    private AdData2 ad = null;
    Handler handler = null;
    Context    context = null;
    AdEventSink eventCallback = null;
    private OffScreenListener offScreenListener = null;
    private List<AdViewListener> viewListeners = null;
    List<ImpressionListener> impressionListeners = null;
    private InternalRequestInfo requestInfo = null;
    private String baseToken = null;
    /**
     * Current event token, made of baseToken plus a two-digit sequence suffix; it stays null until
     * setBaseToken runs.
     */
    String token = null;
    private String clickUrl = null;
    private String trackingUrl = null;
    private ViewableRelativeLayout viewabilityView = null;
    /**
     * The default of 50 is always replaced in the constructor by a config value chosen by ad
     * format, and is only read through getImpressionThreshold.
     */
    private int    impressionThreshold = 50;
    private int    progress = 0;
    /**
     * -1 means unknown; reportVideoProgress sends nothing until this is positive.
     */
    private int    duration = -1;
    private int    adIndex = 1;
    /**
     * Token suffix, kept in 0..99 by wrapping back to 0 after 99.
     */
    private int    sequenceNumber = 0;
    private int    mediaType = 1;
    private int    adType = 1;
    private int    layoutType = 0;
    /**
     * On screen exit, 0 ends the showing at once, a positive value delays that by this many
     * milliseconds, and a negative value never schedules it.
     */
    private long   offScreenTimeout = 0;
    private long   viewableDelay = 2000;
    private boolean isVideo = false;
    private long startTime = -1;
    private long startPosition = -1;
    private long endPosition = -1;
    private long lastPosition = -1;
    private int requestIndex = 1;
    private int slotIndex = -1;
    private int placementIndex = -1;
    private long requestTime = -1;
    private long loadTime = -1;
    private long readyTime = -1;
    /**
     * True while progressTimer is posted; it stops startProgressTimer from posting a second copy.
     */
    boolean progressPolling = false;
    private boolean repeatable = false;
    /**
     * Read from config; gates the viewable timer and decides whether trackView and
     * onVisibilityChanged drive the on-screen state directly.
     */
    private boolean isViewable = true;
    private boolean viewableTimerRunning = false;
    private boolean completed = false;
    private boolean destroyed = false;
    boolean debug = AppSettings.debugMode && AppSettings.stagingMode;
    private boolean onScreen = false;
    /**
     * Cleared when a non-repeatable or destroyed showing ends; from then on most entry points
     * return early.
     */
    boolean active = true;
    private boolean autoPlay = true;

    /**
     * Chooses the video or non-video impression threshold and viewable delay by the ad's format,
     * so the ad must be non-null.
     */
    public AdViewTracker(Context context, ServingConfig config, AdData2 ad, AdEventSink eventCallback) {
        this.context = context;
        this.ad = ad;
        this.eventCallback = eventCallback;
        // Binding the handler to the main looper makes every timer runnable here run on the UI
        // thread, the same thread as the view callbacks.
        this.handler = new MainHandler(context.getMainLooper());
        this.repeatable = this.ad.isRepeatable();
        this.isVideo = AdFormat2.isVideo(this.ad.getFormat());
        viewListeners = new ArrayList<AdViewListener>();
        impressionListeners = new ArrayList<ImpressionListener>();

        if (isVideo) {
            this.impressionThreshold = config.getVideoImpressionThreshold();
            this.viewableDelay = config.getVideoViewableDelay();
        } else {
            this.impressionThreshold = config.getImpressionThreshold();
            this.viewableDelay = config.getViewableDelay();
        }

        this.isViewable = config.isViewableEnabled();
    }

    public void addImpressionListener(ImpressionListener listener) {
        if (active) {
            impressionListeners.add(listener);
        }
    }

    /**
     * Replays the current click and tracking URLs to the new listener before adding it, so a late
     * listener still receives them. Returns false when the tracker is inactive or the listener is
     * null.
     */
    public boolean addViewListener(AdViewListener listener) {
        if (!active) {
            return false;
        }

        boolean result = false;
        if (listener != null) {
            if (clickUrl != null) {
                listener.onClickUrlChanged(clickUrl);
            }
            if (trackingUrl != null) {
                listener.onTrackingUrlChanged(trackingUrl);
            }
            viewListeners.add(listener);
            result = true;
        }
        return result;
    }
    
    public void setOffScreenTimeout(long m) {
        offScreenTimeout = m;
    }
    
    public void setOffScreenListener(OffScreenListener listener) {
        if (active) {
            offScreenListener = listener;
        }
    }

    /**
     * Rebuilds the token with the current sequence number; base "abc" at sequence 3 gives
     * "abc_03".
     */
    public void setBaseToken(String token) {
        this.baseToken = token;
        this.token = buildToken();
    }

    public String getToken() {
        return token;
    }

    public void setAdIndex(int index) {
        this.adIndex = index;
    }
    
    /**
     * Ends the current showing. For video, it first sends the progress report. Each listener is
     * then stopped and, unless the tracker is destroyed, has its auto-play state pushed again.
     * Progress is reset. A non-repeatable or destroyed tracker then becomes inactive; otherwise
     * its state is reset for the next showing under a new token. Exceptions are logged, not
     * rethrown.
     */
    public void handleOffScreenTimeout() {
        try {
            if (debug) Logger4.debug(toString() + "offScreenTimeout");
            if (!active) return;

            if (offScreenListener != null) {
                offScreenListener.onOffScreen();
            }
            if (isVideo) {
                reportVideoProgress(progress);
                for (AdViewListener viewListener : viewListeners) {
                    viewListener.onProgressUpdate(progress);
                }
            }
            for (AdViewListener viewListener : viewListeners) {
                viewListener.onStop();
                if (!destroyed && viewListener.isAutoPlayEnabled()) {
                    viewListener.onAutoPlayChanged(autoPlay);
                }
            }
            progress = 0;
            if (!repeatable || destroyed) {
                active = false;
                return;
            }

            // Clearing the record lets IMPRESSION, VIEWABLE_IMPRESSION and VIDEO_VIEW fire again
            // in the next showing.
            firedEvents.clear();
            completed = false;
            sequenceNumber++;
            // Wrapping keeps the suffix to two digits: 99 goes to 0, not 100.
            if (sequenceNumber > 99) {
                sequenceNumber = 0;
            }
            token = buildToken();;
        } catch (Exception ex) {
            Logger4.error(ex);
        }
    }

    /**
     * "%02d" pads the sequence, so 7 gives "base_07"; a null baseToken becomes the text "null" by
     * string concatenation.
     */
    public String buildToken() {
        return baseToken + "_" + String.format("%02d", sequenceNumber);
    }

    /**
     * VIDEO_VIEW is not repeatable, so this sends tracking at most once per showing. The event is
     * marked fired even when the duration is unknown, so no later call in that showing sends
     * anything.
     */
    private void reportVideoProgress(int progress) {
        if (context != null && tryFireEvent(EventType2.VIDEO_VIEW)) {
            if (duration > 0) {
                int prog = 0;
                if (progress > 0) {
                    // Percentage rounded up: 1500 of 10000 gives 15, while 1501 gives ceil(15.01)
                    // = 16; zero progress stays 0.
                    prog = (int)Math.ceil(100.0f * progress / duration);
                }
                AdManager.getInstance(context).dispatchTracking(
                        token, clickUrl, completed, ad, adIndex,
                        progress, prog, duration, startTime, mediaType, adType,
                        startPosition, endPosition, layoutType, lastPosition, requestInfo);
            }
        }
    }
    
    @Override
    public void onTick(int progress) {
        if (!active) return;

        // Later pause, resume, seek and volume callbacks report this stored position.
        this.progress = progress;
        for (AdViewListener viewListener : viewListeners) {
            viewListener.onProgress(this.progress);
        }
    }

    public void onAdShown() {
        if (active) {
            eventCallback.reportSignal(token);
        }
    }

    public void notifyResume() {
        if (active) {
            for (AdViewListener viewListener : viewListeners) {
                viewListener.onResume(progress);
            }
        }
    }

    public void notifyPause() {
        if (active) {
            for (AdViewListener viewListener : viewListeners) {
                viewListener.onPause(progress);
            }
            cancelProgressTimer();
        }
    }

    public void notifySeek() {
        if (active) {
            for (AdViewListener viewListener : viewListeners) {
                viewListener.onPlay(progress);
            }
        }
    }

    public void notifyFullscreen() {
        if (active) {
            for (AdViewListener viewListener : viewListeners) {
                viewListener.onBuffering(progress);
            }
        }
    }

    public void notifyVideoLoaded() {
        if (active) {
            for (AdViewListener viewListener : viewListeners) {
                viewListener.onVideoLoaded();
            }
        }
    }

    /**
     * Attaches the container to every listener not yet attached and pushes the auto-play flag. It
     * sends IMPRESSION once per showing and tells the sink the ad is ready on every call.
     */
    public void trackView(View container) {
        if (active) {
            for (AdViewListener viewListener : viewListeners) {
                if (!viewListener.isViewAttached()) {
                    viewListener.onViewAttached(container);
                    viewListener.onAutoPlayChanged(autoPlay);
                }
            }

            if (tryFireEvent(EventType2.IMPRESSION)) {
                for(ImpressionListener impressionListener : impressionListeners) {
                    impressionListener.onImpression(token);
                }
            }

            if (eventCallback != null) {
                eventCallback.onAdReady();
            }

            // With viewable timing disabled, the tracker enters the on-screen state here, since no
            // viewable flow drives it.
            if (!isViewable()) {
                onScreenEnter();
            }
        }
    }

    /**
     * With viewable timing disabled, this is treated as leaving the screen, which may end the
     * showing; otherwise it only cancels a pending viewable timer. In both cases, progress polling
     * stops and the sink is notified.
     */
    public void onVisibilityChanged() {
        if (active) {
            if (!isViewable()) {
                onScreenExit();
            } else {
                cancelViewableTimer();
            }
            cancelProgressTimer();
            if (eventCallback != null) {
                eventCallback.onAdClick();
            }
        }
    }

    /**
     * Uses the stored duration from setDuration, not the argument, as both progress and duration,
     * so the sent percentage is 100; for example, 30000 of 30000 gives 100.
     */
    public void reportDuration(int duration) {
        if (active) {
            int dur = this.duration;
            reportVideoProgress(dur);
            for (AdViewListener viewListener : viewListeners) {
                viewListener.onDurationReport(dur);
            }

            cancelProgressTimer();
        }
    }

    private void cancelProgressTimer() {
        if (handler != null && progressPolling) {
            handler.removeCallbacks(progressTimer);
            progressPolling = false;
        }
    }

    /**
     * The first poll runs 500 ms after this call, and the progressPolling flag makes repeated
     * calls harmless.
     */
    public void startProgressTimer() {
        if (!active) return;

        if (handler != null && !progressPolling) {
            progressPolling = true;
            handler.postDelayed(progressTimer, 500);
        }
    }

    /**
     * Unlike most methods, this runs even when the tracker is inactive.
     */
    public void onAdClosed() {
        if (eventCallback != null) {
            eventCallback.reportEvent(token);
        }
        cancelProgressTimer();
    }

    /**
     * Runs even when the tracker is inactive, then restarts volume polling, which itself does
     * nothing if the tracker is inactive.
     */
    public void onAdExpanded() {
        if (eventCallback != null) {
            eventCallback.reportUrl(token);
        }
        startProgressTimer();
    }

    public void reportVolume() {
        if (active) {
            double volume = DeviceInfo4.getVolumeRatio(context);
            for (AdViewListener viewListener : viewListeners) {
                viewListener.onVolumeStart(progress, volume);
            }
            cancelProgressTimer();
        }
    }

    public void reportVolumeChange() {
        if (active) {
            double volume = DeviceInfo4.getVolumeRatio(context);
            for (AdViewListener viewListener : viewListeners) {
                viewListener.onVolumeChanged(progress, volume);
            }
            startProgressTimer();
        }
    }

    /**
     * Called only from progressTimer, with the volume ratio it just read.
     */
    private void notifyVolume(double volume) {
        for (AdViewListener viewListener : viewListeners) {
            viewListener.onVolumeProgress(progress, volume);
        }
    }

    /**
     * Runs regardless of active; listeners hear the click before the sink is notified.
     */
    public void notifyClickThrough() {
        for (AdViewListener viewListener : viewListeners) {
            viewListener.onClick();
        }
        if (eventCallback != null) {
            eventCallback.onError(token);
        }
    }

    public void notifyDismiss() {
        for (AdViewListener viewListener : viewListeners) {
            viewListener.onDismiss();
        }
        if (eventCallback != null) {
            eventCallback.reportError(token);
        }
    }

    /**
     * Reposts itself every 500 ms while polling is on and the tracker is active. On stop or on any
     * exception it clears progressPolling, so startProgressTimer can start it again.
     */
    Runnable progressTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (context == null || !progressPolling || !active) {
                    progressPolling = false;
                    return;
                }
                float volume = DeviceInfo4.getVolumeRatio(context);
                notifyVolume(volume);
                handler.postDelayed(progressTimer, 500);
            } catch (Exception ex) {
                Logger4.error(ex);
                progressPolling = false;
            }
        }
    };

    public boolean isViewable() {
        return isViewable;
    }

    /**
     * Sends VIEWABLE_IMPRESSION at most once per showing. It clears the running flag first, so a
     * later startViewableTimer can post it again.
     */
    private Runnable viewableTimer = new Runnable() {
        @Override
        public void run() {
            try {
                viewableTimerRunning = false;
                if(tryFireEvent(EventType2.VIEWABLE_IMPRESSION)) {
                    for(ImpressionListener impressionListener : impressionListeners) {
                        impressionListener.onViewableImpression(token);
                    }
                }
            } catch (Exception ex) {
                Logger4.error(ex);
            }
        }
    };

    /**
     * Timed callback, responsible for sending viewable postponed VIEWABLE event.
     */
    public void startViewableTimer() {
        if (!active) return;

        if (handler != null && isViewable() && !viewableTimerRunning) {
            viewableTimerRunning = true;
            // Removing any earlier post before reposting leaves at most one pending copy.
            handler.removeCallbacks(viewableTimer);
            handler.postDelayed(viewableTimer, viewableDelay);
        }
    }

    public void cancelViewableTimer() {
        if (handler != null && isViewable() && viewableTimerRunning) {
            handler.removeCallbacks(viewableTimer);
            viewableTimerRunning = false;
        }
    }

    public void reportAdError(String error) {
        if (active && eventCallback != null) {
            eventCallback.reportState(error);
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDuration(int duration) {
        if (!active) return;

        this.duration = duration;
        for (AdViewListener viewListener : viewListeners) {
            viewListener.onDurationChanged(this.duration);
        }
    }

    /**
     * A null URL is stored, which stops later addViewListener replays, but it is not pushed to
     * listeners.
     */
    public void setClickUrl(String url) {
        if (!active) return;

        this.clickUrl = url;
        for (AdViewListener viewListener : viewListeners) {
            if (this.clickUrl != null) {
                viewListener.onClickUrlChanged(this.clickUrl);
            }
        }
    }

    public void setTrackingUrl(String url) {
        if (!active) return;

        this.trackingUrl = url;
        for (AdViewListener viewListener : viewListeners) {
            if (this.trackingUrl != null) {
                viewListener.onTrackingUrlChanged(this.trackingUrl);
            }
        }
    }

    /**
     * Cancels a pending off-screen timeout, so an ad that returns before the timeout keeps its
     * current showing and token.
     */
    public void onScreenEnter() {
        if (active && !onScreen) {
            onScreen = true;
            if (debug) Logger4.debug(toString() + "onScreen");
            if (handler != null) {
                handler.removeCallbacks(offScreenTimer);
            }
        }
    }

    /**
     * Leaving the screen discards any pending viewable timer, so the viewable delay starts over on
     * return. Then, depending on offScreenTimeout, the showing ends now, ends later, or continues.
     */
    public void onScreenExit() {
        if (active && onScreen) {
            onScreen = false;
            if (debug) Logger4.debug(toString() + "onOffScreen");
            if (handler != null && isViewable()) {
                handler.removeCallbacks(viewableTimer);
                viewableTimerRunning = false;
            }

            if (offScreenTimeout >= 0) {
                if (offScreenTimeout == 0) {
                    handleOffScreenTimeout();
                }
                else if (handler != null) {
                    handler.postDelayed(offScreenTimer, offScreenTimeout);
                }
            }
        }
    }

    private Runnable offScreenTimer = new Runnable() {
        @Override
        public void run() {
            if (debug) Logger4.debug(AdViewTracker.this.toString() + "mOffScreenTimer timeout");
            handleOffScreenTimeout();
        }
    };

    /**
     * The order matters. destroyed is set first, so handleOffScreenTimeout deactivates instead of
     * resetting and skips the auto-play push. The timers are cancelled while the handler still
     * exists. Listeners get onStop and onRelease before the list is cleared. active is set false
     * last, after the final report.
     */
    public void destroy() {
        destroyed = true;
        if (handler != null) {
            handler.removeCallbacks(offScreenTimer);
            cancelViewableTimer();
            cancelProgressTimer();
        }
        handleOffScreenTimeout();
        for (AdViewListener viewListener : viewListeners) {
            viewListener.onRelease();
        }
        viewListeners.clear();
        context = null;
        handler = null;
        viewabilityView = null;
        active = false;
    }

    /**
     * Returns true the first time an event is seen in a showing and records it. After that it
     * returns true only for the repeatable kinds, and it always returns false when inactive. For
     * example, IMPRESSION gives true then false, while CLICK gives true every time.
     */
    public boolean tryFireEvent(EventType2 event) {
        boolean doFire = false;
        if (active) {
            if (!firedEvents.contains(event)) {
                doFire = true;
            }
            if (doFire) {
                firedEvents.add(event);
            } else {
                doFire = isRepeatableEvent(event);
            }
        }

        return doFire;
    }

    private boolean isRepeatableEvent(EventType2 event) {
        boolean isRepeatable = false;
        switch (event) {
            case MUTE:
            case UNMUTE:
            case CLICK:
            case CLICK_TRACKING:
            case PROGRESS:
            case AD_MARKER_CLICK:
            case REWIND:
            case REPLAY:
                isRepeatable = true;
                break;
        }
        return isRepeatable;
    }

    public int getImpressionThreshold() {
        return impressionThreshold;
    }

    public long getViewableDelay() {
        return viewableDelay;
    }

    @Override
    public void onReset(){}

    @Override
    public void onStop(){}

    @Override
    public void onStart(){}

    /**
     * The installed listener forwards the view's viewable-tracking signal to the sink; a null view
     * installs nothing.
     */
    public void setViewabilityView(ViewableRelativeLayout view) {
        viewabilityView = view;
        if (viewabilityView != null) {
            viewabilityView.setViewableViewTrackingListener(new ViewableViewTrackingListener() {
                @Override
                public void onViewableTracked() {
                    if (eventCallback != null) {
                        eventCallback.onAdBufferEnd();
                    } else if (AppSettings.debugMode) {
                        Logger4.debug(AdViewTracker.this.toString() + " mADViewListener is null");
                    }
                }
            });
        }
    }

    /**
     * Not gated by active, so detach reaches every listener still registered.
     */
    public void untrackView(View container) {
        for (AdViewListener viewListener : viewListeners) {
            viewListener.onViewDetached(container);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMediaType(int value) {
        this.mediaType = value;
    }

    public void setAdType(int value) {
        this.adType = value;
    }

    public void setLayoutType(int value) {
        this.layoutType = value;
    }

    public void setRequestIndex(int value) {
        this.requestIndex = value;
    }

    public void setSlotIndex(int value) {
        this.slotIndex = value;
    }

    public void setPlacementIndex(int value) {
        this.placementIndex = value;
    }

    public void setRequestTime(long value) {
        this.requestTime = value;
    }

    public void setLoadTime(long value) {
        this.loadTime = value;
    }

    public void setReadyTime(long value) {
        this.readyTime = value;
    }

    public void setRequestInfo(InternalRequestInfo info) {
        this.requestInfo = info;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartPosition(long value) {
        this.startPosition = value;
    }

    public void setEndPosition(long value) {
        this.endPosition = value;
    }

    public void setLastPosition(long value) {
        this.lastPosition = value;
    }

    @Override
    public String toString() {
        // Builds a log prefix ending in "=>\t" that the debug messages use. It shows the ad id, or
        // the campaign id when the ad id is -1, along with flags and each listener's description;
        // it is empty when there is no ad.
        String desc = "";
        if (ad != null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("ID[").append(ad.getAdId() != -1 ? ad.getAdId() : ad.getCampaignId()).append("]");
            buffer.append("FORMAT[").append(ad.getFormat().toString()).append("]");
            buffer.append("FLUSH[").append(offScreenTimeout).append("]");
            buffer.append("REPEAT[").append(repeatable).append("]");
            buffer.append("DESTROY[").append(destroyed).append("]");
            buffer.append("TKN[").append(token).append("]");
            for (AdViewListener viewListener : viewListeners) {
                buffer.append(viewListener.describe());
                buffer.append("[").append(true).append("]");
            }

            buffer.append("=>\t");
            desc = buffer.toString();
        }
        return desc;
    }
}
