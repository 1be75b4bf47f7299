/*
 * Drives one full-screen interstitial ad: it sets up request state and cue loading at
 * construction, requests the ad through the base controller, and shows it either through a custom
 * event adapter or by starting InterstitialAdActivity with the ad profile and playback values in
 * intent extras. A listener registered with setAdListener gets load, error and display callbacks.
 * The sink from createSink maps display events to tracking calls and listener callbacks. On the
 * adapter path, trackedEvents is shared between canLoad, the sink and destroy, so the impression
 * is reported once per show.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;

import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.InterstitialAdActivity;
import com.torrobex.sdk.RequestInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterstitialAdController extends BaseAdController {
  /**
   * Both animation ids stay -1 until showWithAnimation sets them, and they are read only while
   * useCustomAnim is true.
   */
  private int enterAnimId = -1;
  private int exitAnimId = -1;
  private boolean useCustomAnim = false;
  /**
   * Set by reportRequest and sent to the activity as an int, 1 for true and 0 for false.
   */
  private boolean autoCloseWhenEngaged = false;
  private InterstitialAd.__InterstitialAdListener adListener = null;

  /**
   * Assigned after the delegated constructor returns, so the ad load started inside that
   * constructor never sees it.
   */
  private Map<String, Object> extraParams = null;

  /**
   * No shown code reassigns adBreak or adBreakOffset, so every loadAd4 call passes null and 0.
   */
  private CEAdBreak adBreak = null;
  private long adBreakOffset = 0L;

  public InterstitialAdController(Context ctx, RequestInfo requestInfo) {
    super(ctx, false, requestInfo);
    logTag = "InterstitialAd_AD";
    // The handler is bound to the main looper, so messages posted to it run on the UI thread
    // whichever thread builds the controller.
    handler = new MainHandler(Looper.getMainLooper());
    context = ctx;
    if (context != null) {
      requestTag = SdkStorage.getInstance(ctx).getRequestTag();

      sdkManager = AdManager.getInstance(ctx);
      adIndex = 1;
      adKey = sdkManager.generateId();
      testMode = sdkManager.isTestMode();

      // Starts cue loading right away with the default break values; logTag, requestTag and the
      // manager fields are assigned first.
      loadAd4(requestInfo, adBreak, adBreakOffset);

      Logger4.log(logTag, this + "Interstitial Ad init");
    } else {
      Logger4.log(logTag, this + "init context is null");
    }
  }

  public InterstitialAdController(Context ctx, Map<String, Object> extraParams, RequestInfo requestInfo) {
    this(ctx, requestInfo);
    this.extraParams = extraParams;
  }

  /**
   * Does nothing when cueManager is null or released. The placement comes from the argument, while
   * the request passed on to load is the stored this.requestInfo.
   */
  private void loadAd4(RequestInfo requestInfo, CEAdBreak adBreak, long adBreakOffset) {
    if (cueManager != null && !cueManager.isReleased()) {
      String placementName = requestInfo != null ? requestInfo.getPlacement() : null;
      cueManager.load(placementName, adBreak, adBreakOffset, this.requestInfo);
    }
  }

  /**
   * Set full-screen ad listener
   * @param l listener
   */
  public void setAdListener(InterstitialAd.__InterstitialAdListener l) {
    Logger4.log(logTag, this + "setAdListener is null " + (l == null));
    adListener = l;

    // A listener attached after the ad data has arrived gets onAdLoaded at once, so a late
    // listener still learns that the ad is ready.
    if (adData != null && adListener != null)
      adListener.onAdLoaded();
  }

  @Override
  protected Object getAdHost() {
    return adListener;
  }

  @Override
  protected boolean isAdReady() {
    // Always true, so the base controller treats the ad as ready whenever it checks this.
    return true;
  }

  @Override
  protected void show() {
    if (adListener != null)
      adListener.onAdLoaded();
  }

  @Override
  protected void onLoadError(AdError error) {
    if (adListener != null)
      adListener.onError(error);
  }

  /**
   * request ad
   */
  public void requestAd(boolean doAutoShow, long timeout, RequestInfo requestInfo) {
    try {
      updateRequest(requestInfo, true);

      // Cue loading runs again for each request, after updateRequest has stored the new request
      // info.
      loadAd4(requestInfo, adBreak, adBreakOffset);
      long t = 0;
      // A negative or missing request timeout becomes 0. For example, getTimeout() of -1 gives t =
      // 0, and 3000 gives t = 3000. Both t and the timeout argument go to loadAd2.
      if (requestInfo != null && requestInfo.getTimeout() >= 0)
        t = requestInfo.getTimeout();
      loadAd2(t, doAutoShow, timeout);
    } catch (Throwable e) {
      // Any failure here, including one from updateRequest, is logged and not thrown to the
      // caller.
      Logger4.logException(e);
    }
  }

  /**
   * enable or disable autoclose when engage
   *
   * @param isAutoClose autoClose when detect user engage
   */
  public void reportRequest(boolean isAutoClose) {
    Logger4.log(logTag, this + "setAutoCloseWhenEngaged isAutoClose=" + isAutoClose);
    autoCloseWhenEngaged = isAutoClose;
  }

  /**
   * show ad fullscreen
   */
  public void canLoad() {
    Logger4.log(logTag, this + " show " + (adData != null && context != null));
    if (adData != null && context != null) {
      if (adListener != null) {
        // Registers the listener with the shared AdManager; destroy removes the same listener with
        // clearSecondary.
        AdManager.getInstance(context).setSecondary(adListener);
      }

      CustomEventAdapter adapter = adData.getAdapter();
      if (adapter != null) {
        // ad served through a custom event adapter
        trackedEvents = new HashSet<>();

        bindListener(adListener);

        // An adapter that is neither a RewardedVideoAdapter nor an InterstitialAdapter is bound to
        // the listener but never shown.
        if (adapter instanceof RewardedVideoAdapter) {
          ((RewardedVideoAdapter) adapter).show();
        } else if (adapter instanceof InterstitialAdapter) {
          ((InterstitialAdapter) adapter).show();
        }
      } else {
        Intent intent = new Intent();
        intent.setClass(context, InterstitialAdActivity.class);

        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extras = new Bundle();
        extras.putString("PROFILE", adData.toString());
        extras.putString("PLACEMENT", placement);
        extras.putString("TOKEN", lastEventId);
        extras.putInt("IS_AUTO_CLOSE_WHEN_ENGAGED", autoCloseWhenEngaged ? 1 : 0);
        // An absent placement group is sent as an empty string, not null.
        extras.putString("PLACEMENT_GROUP", placementId != null ? placementId : "");

        extras.putLong("app_req_token", requestTime);
        extras.putInt("seq_no", sourceType);
        extras.putInt("ad_break_type", cueType);
        extras.putLong("ad_break_value", cueValue);
        extras.putLong("cppt", getCurrentPosition());
        extras.putInt("cue_point_type", cuePointType);
        extras.putLong("cue_point_value", getPlaybackDuration());

        if (extraParams != null) {
          // SILENT_START defaults to true when extraParams lacks the key. When extraParams is
          // null, no SILENT_START extra is put at all.
          boolean silentStart = true;
          if (extraParams.containsKey("SILENT_START"))
            silentStart = (boolean) extraParams.get("SILENT_START");

          extras.putBoolean("SILENT_START", silentStart);
        }

        extras.putParcelable("request_info", requestInfo);

        // useCustomAnim is never reset, so after one showWithAnimation call every later canLoad
        // also sends ENTER_ANIM_ID and overrides the transition.
        if (useCustomAnim) {
          extras.putInt("ENTER_ANIM_ID", enterAnimId);

          intent.putExtras(extras);
          context.startActivity(intent);

          // overridePendingTransition has to follow startActivity to apply to that launch, and it
          // is possible only when the context is an Activity.
          if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(enterAnimId, exitAnimId);
        } else {
          intent.putExtras(extras);
          context.startActivity(intent);
        }
      }
    }
  }

  /**
   * Stores both animation resources and then shows the ad.
   */
  public void showWithAnimation(int enterResId, int closeResId) {
    enterAnimId = enterResId;
    exitAnimId = closeResId;
    useCustomAnim = true;
    canLoad();
  }

  Set<EventType2> trackedEvents = null;

  @Override
  public void destroy() {
    try {
      // The listener is removed from AdManager while the reference still exists, because it is
      // nulled right after.
      if (context != null && adListener != null) {
        AdManager.getInstance(context).clearSecondary(adListener);
      }
      adListener = null;

      if (adData != null) {
        CustomEventAdapter adapter = adData.getAdapter();
        if (adapter != null) {
          if (trackedEvents != null)
            trackedEvents.clear();
          // The adapter is destroyed and detached from adData before the base teardown runs.
          adapter.destroy();
          adData.setAdapter(null);
        }
      }
      super.destroy();
    } catch (Throwable e) {
      Logger4.logException(e);
    }
  }

  /**
   * close the displayed ad
   *
   * @param context ad used context
   */
  public void closeAd(Context context) {
    Logger4.log(logTag, this + " close " + (context != null));
    if (context != null) {
      try {
        // Closes whatever AdManager holds as primary by casting it to AdDisplay. A failed cast or
        // a failing close is caught and logged.
        Object obj = AdManager.getInstance(context).getPrimary();
        if (obj != null) {
          ((AdDisplay) obj).close();
        }
      } catch (Exception e) {
        Logger4.logException(e);
      }
    }
  }

  /**
   * Returns isVideo(), whatever the method name suggests.
   */
  public boolean startLoad() {
    return isVideo();
  }

  public int getStatus() {
    return getAdType();
  }

  public String getAdId2() {
    return getClickUrl();
  }

  /**
   * Stores the rectangle as the base class's visibleRect without copying it.
   */
  public void setBounds(Rect rect) {
    visibleRect = rect;
  }

  public Rect getBounds() {
    return visibleRect;
  }

  private void bindListener(final InterstitialAd.__InterstitialAdListener adListener) {
    // The two null arguments are passed as they are. The sink receives the events of this ad data
    // under its id.
    AdView2.attachAdListeners(adData, createSink(adListener), null, null, lastEventId + "_00");
  }

  /**
   * The sink that turns the events of the shown ad into tracking and listener calls; the adapter
   * path binds it to the custom event, InterstitialAdActivity's display to its ad view.
   */
  AdEventSink createSink(final InterstitialAd.__InterstitialAdListener adListener) {
    // Captured once, so every impression from this sink uses the lastEventId value current when
    // the sink was created.
    final String cId = lastEventId + "_00";
    AdEventSink l = new AdEventSink() {
      @Override
      public void onAdClick() {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Stop");

          // A click event triggers onRelease, not click tracking.
          onRelease();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdDestroyed() {
        try {
          trackMarkerClick();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onError(String event) {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Click");

          // Click tracking goes through onError. The listener hears onAdClicked only when
          // trackClick returns true.
          if(trackClick(event) && adListener != null)
            adListener.onAdClicked();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdEnded() {
        try {
          // onAdEnded forwards as onVideoStart, and onAdRefresh below forwards as onVideoEnd.
          Logger4.log(logTag, InterstitialAdController.this + "Video Start");

          if(adListener != null)
            adListener.onVideoStart();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdRefresh() {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Video End");

          if(adListener != null)
            adListener.onVideoEnd();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onSizeChanged(int current, int duration) {
        try {
          // The two int values pass straight through as video progress: current position, then
          // duration.
          if(adListener != null)
            adListener.onVideoProgress(current, duration);
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdFullscreen() {
        try {
          trackRewind();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onTrackingUrls(List<String> urlList) {
        try {
          trackProgress(urlList);
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdExitFullscreen() {
        try {
          trackPause();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdPlayerReady() {
        try {
          trackResume();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void reportState(String event) {
        try {
          trackAdError(event);
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdReady() {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Start");

          // onAdReady hands control to the base controller's onPrepare.
          onPrepare();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdBufferStart() {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Rewarded");

          // The rewarded callback comes from the buffer-start event.
          if(adListener != null)
            adListener.onRewarded();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdBufferEnd() {
        try {
          trackViewAttached();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void reportSignal(String event) {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Custom Event Impression");

          trackCustomImpression(event);
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void reportMetric(String event) {
        try {
          // Only logs; no tracking call is made for this event.
          Logger4.log(logTag, InterstitialAdController.this + "Impression");
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void reportTimer(String event) {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Viewable Impression");

          trackViewableImpression(event);
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void reportEvent(String event) {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Mute");

          // Mute and unmute reach the listener only when their tracking call returns true.
          if(trackMute(event) && adListener != null)
            adListener.onAdMute();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void reportUrl(String url) {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Unmute");

          if(trackUnmute(url) && adListener != null)
            adListener.onAdUnmute();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void reportError(String event) {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Replay");

          trackReplay(event);
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdClose() {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Dismiss");

          if(adListener != null)
            adListener.onInterstitialDismissed();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdExpand() {
        try {
          Logger4.log(logTag, InterstitialAdController.this + "Show");

          // The listener hears onInterstitialDisplayed on each expand event, even when the
          // impression was already counted.
          if(adListener != null)
            adListener.onInterstitialDisplayed();

          // report the impression only once per show
          if (trackedEvents != null && !trackedEvents.contains(EventType2.IMPRESSION)) {
            trackedEvents.add(EventType2.IMPRESSION);

            // onAdImpression follows only when trackImpression succeeds. The set entry is added
            // first, so a failed report is not retried within the same show.
            if(trackImpression(cId) && adListener != null)
              adListener.onAdImpression();
          }
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdCollapse() {
      }

      @Override
      public void onAdPause() {
        try {
          // Pause through unmute and onAdStarted map to start, quartile, complete and skip
          // tracking calls, each with its failures caught and logged.
          trackStart();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdResume() {
        try {
          trackFirstQuartile();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdSkip() {
        try {
          trackMidpoint();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdMute() {
        try {
          trackThirdQuartile();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdUnmute() {
        try {
          trackComplete();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }

      @Override
      public void onAdStarted() {
        try {
          trackSkip();
        } catch (Exception e) {
          Logger4.logException(e);
        }
      }
    };

    return l;
  }
}
