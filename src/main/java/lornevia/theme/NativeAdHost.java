/*
 * Hosts one native ad display unit inside a ViewableRelativeLayout and connects it to a
 * NativeAdWrapper2. setNativeAd must run first: it releases any previous unit, builds a new one
 * through AdTypeRegistry for the ad data's format, passes the wrapper's settings to it, binds it
 * into the container and sets loaded. The unit's event sink forwards each callback to a tracking
 * method on the wrapper, and some callbacks also reach the AdEventCallback the wrapper returned.
 * The playback, mute and resize methods act on the current unit and do nothing while none exists;
 * destroy pauses and releases the unit and empties the container.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;

import com.torrobex.sdk.CEAdSize;

import java.util.List;
import java.util.Map;

/**
 * Within this class, nativeAd is assigned only inside setNativeAd after currentAd has been set, so
 * currentAd is non-null whenever nativeAd is; resize relies on this. destroy releases the unit but
 * leaves both references in place.
 */
public class NativeAdHost
{
    /**
     * Every Logger4 message from this class uses this tag and is prefixed with toString().
     */
    String tag = "NATIVE_AD";

    // Current wrapper
    private NativeAdWrapper2 currentAd = null;

    // Current display unit
    AdView2 nativeAd = null;

    // Container
    private ViewableRelativeLayout container = null;

    // Touch listener
    private View.OnTouchListener touchListener = null;

    // Event listener
    AdEventCallback listener = null;

    // Extras
    private Map<String, Object> extras = null;

    // Creation time
    private long createdAt = 0;

    // Activity
    private Activity activity = null;

    // Handler
    private Handler handler = null;

    // If the MediaView object has been destroyed
    boolean destroyed = false;

    // If the native data is successfully loaded
    boolean loaded = false;

    // Set times
    int setCount = 0;

    // PID
    int pid = Process.myPid();

    // Constructor
    public NativeAdHost(Context context, ViewableRelativeLayout container, Map<String, Object> extras)
    {
        // createdAt uses the monotonic elapsed-realtime clock and appears as Key in toString,
        // which tells hosts apart in the log.
        this.createdAt = SystemClock.elapsedRealtime();

        // Set container
        this.container = container;

        // Set extra
        this.extras = extras;

        // Create handler
        this.handler = new MainHandler(Looper.getMainLooper());

        // If the context can be casted to activity
        if (context instanceof Activity)
        {
            // An Activity context is kept for attachActivity and for the CEAdSize in
            // resizeToWidth; if none is given here, setNativeAd may take one from the wrapper's
            // context.
            this.activity = (Activity) context;
        }

        // The constructor only stores its inputs and logs. No unit exists until setNativeAd, so
        // until then play, stop, mute and resize do nothing.
        Logger4.log(tag, this + "init");
    }

    // To string
    @Override
    public String toString()
    {
        // Builds the log prefix. Every part tolerates a missing wrapper or unit and falls back to
        // 0, false, "-1" or "null".
        StringBuilder builder = new StringBuilder();

        builder.append("MediaView ");
        builder.append("pid[").append(pid).append("]");
        // The thread id is read at call time, so the same host logs different tids for main-thread
        // and background callers.
        builder.append("tid[").append(Thread.currentThread().getId()).append("]");
        builder.append("Key[").append(createdAt).append("]");
        builder.append("Aid[").append(currentAd != null ? currentAd.getAdId() : 0).append("]");
        builder.append("V[").append(currentAd != null ? currentAd.canShowAd() : false).append("]");
        // T shows the unit's token, which is the same value mute and unmute send with their
        // events.
        builder.append("T[").append(nativeAd != null ? nativeAd.getToken() : "-1").append("]");
        builder.append("D[").append(destroyed).append("]");
        builder.append("S[").append(setCount).append("]");
        // P shows the tracking key, which setNativeAd takes from the wrapper's placement.
        builder.append("P[").append(nativeAd != null ? nativeAd.getTrackingKey() : "null").append("]");
        // C is true when the container or its context is missing, not when it is present.
        builder.append("C[").append(container == null || container.getContext() == null).append("]");
        // R mirrors loaded, which becomes true only after a complete bind in setNativeAd.
        builder.append("R[").append(loaded).append("]");
        builder.append("=> ");

        return builder.toString();
    }

    // Destroy
    public void destroy()
    {
        // Any exception in these steps is swallowed, and destroyed becomes true only if every
        // earlier step completed.
        try
        {
            // If the ad object is valid
            if (nativeAd != null)
            {
                // The unit is paused before it is released, the same order setNativeAd uses when
                // it replaces a unit.
                nativeAd.onPauseAd();
                nativeAd.release();
                // loaded is cleared only when a unit existed; nativeAd itself stays referenced
                // after release.
                loaded = false;
            }

            // Set null
            if (currentAd != null)
            {
                // With adContainer cleared, an AdTouchHandler on this wrapper no longer forwards
                // taps to the released unit.
                currentAd.adContainer = null;
            }

            // Remove all views inside
            container.removeAllViews();

            // Set flag
            this.destroyed = true;
        }
        catch (Exception ign)
        {
            // Ignored
        }

        // This is logged after the flag changes, so the message shows D as true when destroy
        // completed.
        Logger4.log(tag, this + "destroy");
    }

    // Set native data
    public void setNativeAd(final NativeAdWrapper2 adWrapper)
    {
        // Increase set times
        setCount++;

        // Clean
        loaded = false;

        // If the ad data is valid
        if (adWrapper != null && adWrapper.adData != null)
        {
            // Set the native data
            this.currentAd = adWrapper;

            // Get listener
            listener = this.currentAd.canLoad();

            // The wrapper and listener are recorded before this block, so if building the unit
            // throws, currentAd already points at the new wrapper while loaded stays false.
            try
            {
                // Pause and release the previous unit before replacing it
                if (nativeAd != null)
                {
                    // The old unit is released and nulled before the new one is created, so a
                    // failure in create leaves no released unit referenced and at most one unit
                    // bound to the container.
                    nativeAd.onPauseAd();
                    nativeAd.release();
                    nativeAd = null;
                }

                // Remove all views
                container.removeAllViews();

                // Create native ad view
                nativeAd = AdTypeRegistry.getHandler(adWrapper.adData.getFormat()).create(container.getContext(), ViewType.NATIVE, adWrapper.adData, new AdEventSink()
                {
                    // Start
                    @Override
                    public void onAdReady()
                    {
                        // Every callback in this sink wraps its work in try/catch and logs
                        // failures through Logger4, so an exception from the wrapper or the
                        // listener never propagates back into the display unit.
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Start");
                            adWrapper.onPrepare();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Stop
                    @Override
                    public void onAdClick()
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Stop");
                            // The unit's onAdClick is answered with the wrapper's onRelease, and
                            // no listener notification is sent from here.
                            adWrapper.onRelease();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Click
                    @Override
                    public void onError(String msg)
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Click");
                            // notifyAdClicked fires only when trackClick accepts the message and a
                            // listener exists. The listener is read from the host field when the
                            // callback runs, so it is whichever callback the latest setNativeAd
                            // obtained.
                            if (adWrapper.trackClick(msg) && listener != null)
                            {
                                listener.notifyAdClicked();
                            }
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Mute
                    @Override
                    public void reportEvent(String onymity)
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Mute");

                            // If the result is accepted, report mute
                            if (adWrapper.trackMute(onymity) && listener != null)
                            {
                                listener.notifyAdMute();
                            }
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Unmute
                    @Override
                    public void reportUrl(String imptrackers)
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Unmute");

                            // If the result is accepted, report unmute
                            if (adWrapper.trackUnmute(imptrackers) && listener != null)
                            {
                                listener.notifyAdUnmute();
                            }
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Replay
                    @Override
                    public void reportError(String id)
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Replay");
                            // Replay is tracked on the wrapper only; no listener notification
                            // follows.
                            adWrapper.trackReplay(id);
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Close
                    @Override
                    public void onAdClose()
                    {

                    }

                    // Expand
                    @Override
                    public void onAdExpand()
                    {

                    }

                    // Collapse
                    @Override
                    public void onAdCollapse()
                    {

                    }

                    // Impression
                    @Override
                    public void reportMetric(String auctionId)
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Impression");

                            // If the result is accepted, report impression
                            if (adWrapper.trackImpression(auctionId) && listener != null)
                            {
                                listener.notifyAdImpression();
                            }
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Report viewable impression
                    @Override
                    public void reportTimer(String timer)
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Viewable Impression");
                            // Viewable impressions are tracked on the wrapper without notifying
                            // the listener.
                            adWrapper.trackViewableImpression(timer);
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Pause
                    @Override
                    public void onAdPause()
                    {
                        try
                        {
                            // The following lifecycle callbacks map onto the wrapper's tracking
                            // steps: pause to trackStart, resume to trackFirstQuartile, skip to
                            // trackMidpoint, mute to trackThirdQuartile, unmute to trackComplete,
                            // buffer end to trackViewAttached, destroyed to trackMarkerClick and
                            // started to trackSkip.
                            adWrapper.trackStart();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Resume
                    @Override
                    public void onAdResume()
                    {
                        try
                        {
                            adWrapper.trackFirstQuartile();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Skip
                    @Override
                    public void onAdSkip()
                    {
                        try
                        {
                            adWrapper.trackMidpoint();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Mute
                    @Override
                    public void onAdMute()
                    {
                        try
                        {
                            adWrapper.trackThirdQuartile();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Unmute
                    @Override
                    public void onAdUnmute()
                    {
                        try
                        {
                            // Each of these mapped callbacks only tracks, and none of them
                            // notifies the listener.
                            adWrapper.trackComplete();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Buffer end
                    @Override
                    public void onAdBufferEnd()
                    {
                        try
                        {
                            adWrapper.trackViewAttached();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }

                    }

                    // Destroyed
                    @Override
                    public void onAdDestroyed()
                    {
                        try
                        {
                            adWrapper.trackMarkerClick();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Started
                    @Override
                    public void onAdStarted()
                    {
                        try
                        {
                            adWrapper.trackSkip();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Video Start
                    @Override
                    public void onAdEnded()
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Video Start");

                            // Report video start
                            if (listener != null)
                            {
                                // Only the listener is told about this callback; the wrapper
                                // records nothing for it.
                                listener.notifyVideoStart();
                            }
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Video Complete
                    @Override
                    public void onAdRefresh()
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Video End");

                            // Report video end
                            if (listener != null)
                            {
                                listener.notifyVideoEnd();
                            }
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Size changed
                    @Override
                    public void onSizeChanged(int width, int height)
                    {
                        try
                        {
                            if (listener != null)
                            {
                                // The unit's width and height are passed unchanged as the two
                                // arguments of notifyVideoProgress; with no listener, the call is
                                // dropped.
                                listener.notifyVideoProgress(width, height);
                            }
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Fullscreen
                    @Override
                    public void onAdFullscreen()
                    {
                        try
                        {
                            // onAdFullscreen maps to trackRewind, just as onAdExitFullscreen below
                            // maps to trackPause.
                            adWrapper.trackRewind();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Event
                    @Override
                    public void onTrackingUrls(List<String> eventUrls)
                    {
                        try
                        {
                            // The unit's list of tracking URLs is handed to trackProgress as
                            // received.
                            adWrapper.trackProgress(eventUrls);
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Exit fullscreen
                    @Override
                    public void onAdExitFullscreen()
                    {
                        try
                        {
                            adWrapper.trackPause();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Player ready
                    @Override
                    public void onAdPlayerReady()
                    {
                        try
                        {
                            // The player-ready callback is tracked as trackResume.
                            adWrapper.trackResume();
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    // Player state
                    @Override
                    public void reportState(String idfa)
                    {
                        try
                        {
                            // The state string the unit reports is passed to trackAdError.
                            adWrapper.trackAdError(idfa);
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }

                    @Override
                    public void onAdBufferStart() {

                    }

                    // Custom event impression
                    @Override
                    public void reportSignal(String signal)
                    {
                        try
                        {
                            Logger4.log(tag, NativeAdHost.this + "Custom Event Impression");
                            // Custom impressions are tracked on the wrapper with the signal
                            // string, and the listener is not told.
                            adWrapper.trackCustomImpression(signal);
                        }
                        catch (Exception ex)
                        {
                            Logger4.logError(ex);
                        }
                    }
                });

                // If the native ad display unit is successfully created
                if (nativeAd != null)
                {
                    // The wrapper's context is used only when the constructor got no Activity; an
                    // Activity given to the constructor is kept even if the wrapper's context
                    // differs.
                    if (activity == null && adWrapper.context instanceof Activity)
                    {
                        this.activity = (Activity) adWrapper.context;
                    }

                    // If activity is valid, set
                    if (activity != null)
                    {
                        // If no Activity is available from either source, the unit is bound
                        // without attachActivity.
                        nativeAd.attachActivity(activity);
                    }

                    // Pass the ad parameters
                    nativeAd.setTrackingKey(adWrapper.placement);
                    nativeAd.setPlacementId(adWrapper.placementId);
                    nativeAd.setReportKey(adWrapper.lastEventId);

                    // Set touch listener
                    nativeAd.setTouchListener(touchListener);

                    // currentAd is adWrapper at this point, so the ad index and auto-repeat come from
                    // the same wrapper as the settings.
                    nativeAd.setDisplayMode(currentAd.getAdIndex());

                    // The result of the wrapper's startLoad decides auto-repeat, and startLoad is
                    // called here on every successful build.
                    nativeAd.setAutoRepeat(currentAd.startLoad());

                    // Set extras
                    nativeAd.applyOptions(this.extras);

                    // Bind: the unit takes its size and builds its views into the container
                    nativeAd.markSizeApplied(Integer.MIN_VALUE);
                    // attachView binds the unit into the container, which was emptied earlier in
                    // this call.
                    nativeAd.attachView(container);

                    // Set playback and display settings
                    nativeAd.setRequestTime(adWrapper.getRequestTime());
                    // These playback and display settings are applied after the bind. The settings,
                    // touch listener and extras are applied before it.
                    nativeAd.setRequestIndex(adWrapper.getSourceType());
                    nativeAd.setSlotIndex(adWrapper.getCueType());
                    nativeAd.setLoadTime(adWrapper.getCueValue());
                    nativeAd.setPlacementIndex(adWrapper.getCuePointType());

                    // Rendering from here on, before the bounds are set and before adContainer points
                    // at the new unit. The bounds then span the unit's own size: 320 by 50 gives
                    // Rect(0, 0, 320, 50).
                    this.currentAd.rendering = true;

                    // Create bound
                    this.currentAd.setViewBounds(new Rect(0, 0, nativeAd.getLayoutId(), nativeAd.getLayoutRes()));

                    // Attach the display unit to the wrapper
                    this.currentAd.adContainer = nativeAd;

                    // Set flag
                    loaded = true;
                }
            }
            catch (Exception ex)
            {
                // Any failure while replacing or binding the unit is logged, and loaded stays
                // false, which shows as R false in toString.
                Logger4.logError(ex);
            }

            // This is logged after the bind, so R in the message shows whether the bind succeeded.
            Logger4.log(tag, this + "setNativeAd");
        }
        else
        {
            // setCount was still increased for this rejected call, so S in the log counts every
            // attempt, not only successful ones.
            Logger4.log(tag, this + "setNativeAd but nativeAd == null || ad data == null");
        }
    }

    // Set touch listener
    public void setTouchListener(View.OnTouchListener listener)
    {
        Logger4.log(tag, this + "setTouchListener");

        // Keep the listener
        this.touchListener = listener;

        // Reset ad listener
        if (nativeAd != null)
        {
            // The listener is also kept in the field, so setNativeAd passes it to any unit built
            // later; it may therefore be set before or after setNativeAd.
            nativeAd.setTouchListener(this.touchListener);
        }
    }

    // Play auto play video
    public void play()
    {
        Logger4.log(tag, this + "play");

        // setAutoPlay always runs on the calling thread. start follows only while isViewable is
        // false, and only start is moved to the main thread.
        if (nativeAd != null)
        {
            // Mark as visible to user
            nativeAd.setAutoPlay(true);

            // Only if the ad is not viewable
            if (!nativeAd.isViewable())
            {
                // Resume ad
                if (ThreadUtils2.isMainThread())
                {
                    // On the main thread, start runs at once; from any other thread, it is posted
                    // to the main-looper handler created in the constructor.
                    nativeAd.start();
                }
                else
                {
                    if (handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // By the time the posted task runs, setNativeAd may have
                                    // replaced or cleared the unit, so the field is read again and
                                    // checked.
                                    if (nativeAd != null)
                                    {
                                        nativeAd.start();
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger4.logError(ex);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    // Stop auto play
    public void stop()
    {
        Logger4.log(tag, this + "stop");

        // This mirrors play: auto-play is cleared at once, and stop is called only while
        // isViewable is false, always on the main thread.
        if (nativeAd != null)
        {
            // Mark as not visible to user
            nativeAd.setAutoPlay(false);

            // Only if the ad is not viewable
            if (!nativeAd.isViewable())
            {
                // Stop on the main thread
                if (ThreadUtils2.isMainThread())
                {
                    nativeAd.stop();
                }
                else
                {
                    if (handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // The field is read again here for the same reason as in play.
                                    if (nativeAd != null)
                                    {
                                        nativeAd.stop();
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Logger4.logError(ex);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    // Mute
    public void mute()
    {
        Logger4.log(tag, this + "mute");

        // isMute reports canShow, so mute acts only while canShow is false and unmute only while
        // it is true; repeated calls in the same state do nothing.
        if (nativeAd != null && !nativeAd.canShow())
        {
            nativeAd.onPlayReady();

            // Report event
            if (currentAd != null)
            {
                // The unit's token is sent with the mute event. The listener is not notified from
                // here, unlike the sink's reportEvent path.
                currentAd.trackMute(nativeAd.getToken());
            }
        }
    }

    // Unmute
    public void unmute()
    {
        Logger4.log(tag, this + "unmute");

        if (nativeAd != null && nativeAd.canShow())
        {
            nativeAd.onPlayStarted();

            // Report event
            if (currentAd != null)
            {
                currentAd.trackUnmute(nativeAd.getToken());
            }
        }
    }

    // Is mute
    public boolean isMute()
    {
        Logger4.log(tag, this + "isMute");

        // With no unit, the host reports itself as muted.
        return nativeAd != null ? nativeAd.canShow() : true;
    }

    // Ready to close
    public boolean isReady()
    {
        // isReady is false until a unit exists and then follows the unit's isClosed.
        return (nativeAd != null) ? nativeAd.isClosed() : false;
    }

    // Set preferred ad position
    public void setPosition(int position)
    {
    }

    // Is avilable to attach
    public boolean isAvailableToAttach()
    {
        boolean ret = false;

        // Check the view is attachable or no
        if (nativeAd != null)
        {
            // Attachability comes from the unit's isAdEnabled, so it stays false after a
            // setNativeAd that left nativeAd null.
            ret = nativeAd.isAdEnabled();
        }

        Logger4.log(tag, this + "isAvailableAttachToWindow " + ret);

        return ret;
    }

    // Resize to width, force height to be WRAP_CONTENT (-2)
    public boolean resizeToWidth(int width) {
        // The size is built from the host's activity, which stays null when neither the
        // constructor nor setNativeAd supplied one.
        return resize(new CEAdSize(activity, width, -2));
    }

    // Resize to width/height
    public boolean resize(CEAdSize size)
    {
        boolean ret = false;

        // size must be non-null, because its width and height are read for the log before the unit
        // is checked.
        Logger4.log(tag, this + "resize " + "width=" + size.getWidth() + " height=" + size.getHeight() + " is null " + (nativeAd == null));

        if (nativeAd != null)
        {
            // After applySize, the bounds are rebuilt from the unit's new layout values; for
            // example, 300 by 250 gives Rect(0, 0, 300, 250). currentAd is non-null here because
            // nativeAd is only ever set after it.
            nativeAd.applySize(size);

            // Create bound
            this.currentAd.setViewBounds(new Rect(0, 0, nativeAd.getLayoutId(), nativeAd.getLayoutRes()));

            // Return true
            ret = true;
        }

        return ret;
    }
}
