/*
 * Builds and runs a native video ad view. attachView creates a TextureView, or a SurfaceView when
 * AppSettings.trackingDisabled is set, along with cover, control and side views, and hands
 * playback to the inherited policy, keyed by adKey. Play requests go through startDelayRunnable
 * and playRunnable, which either resume an existing source or start a new one with listeners that
 * post back to mainHandler. shortDelayRunnable and resumeRunnable then poll position, buffering
 * and end of video on that handler, keeping resumePosition and maxPosition current. Flags such as
 * playRequested, wasStopped, waitingForSurface, firstPlayPending and endedFlag are shared by these
 * runnables, so the visibility of the cover versus the controls follows the playback state.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.util.Size;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class generates a view for displaying a native video ad.
 */
public class NativeVideoView extends AdView2 {

  /**
   * Tag passed to every Logger4 debug line in this view.
   */
  private static final String LOG_TAG = "NATIVE_VIDEO_PLAYER";

  /**
   * Created in attachView and registered in dismissEvents, so onPaused stops it along with the
   * tracker.
   */
  VideoProgressTracker2 progressTracker = null;
  /**
   * Read once at construction; the wifi tag is built only when it is non-empty and hideWifiTag is
   * false.
   */
  private String cacheKey = null;

  /**
   * Set when the texture surface is destroyed; onSurfaceTextureAvailable uses it to resume the
   * existing source instead of starting a new one.
   */
  boolean waitingForSurface = false;
  /**
   * Holds the audio toggle, wifi tag and countdown as they are created; resizeViews resizes only
   * the entries whose screen mode matches.
   */
  List<ScreenSizeAware> closeEvents = null;
  private VideoClickListener videoClickListener = null;
  /**
   * True from getTrackingUrl until onPaused or a posted error; resumeRunnable stops polling and
   * clears playRequested once it is false.
   */
  private boolean playerActive = false;
  /**
   * Set by onResume and cleared by onPauseAd and by resumeRunnable when the player is inactive;
   * schedulePlay and shortDelayRunnable do nothing while it is false.
   */
  boolean playRequested = false;
  boolean videoPrepared = false;
  
  SafeTextureView textureView = null;
  Surface videoSurface = null;
  ImageView coverView = null;
  ImageView posterView = null;
  RelativeLayout touchOverlay = null;

  private List<View> audioButtons = new ArrayList<View>();

  /**
   * "NONE" means the video is not rotated; isClosed reports true for any other value, which
   * switches the cover and side views to their alternates.
   */
  String orientation = "NONE";

  /**
   * Selects the overlay branch of the rotator's surface handling, in which the previous
   * overlaySurface is released before a new one is set.
   */
  boolean useOverlaySurface = false;
  Surface overlaySurface = null;
  private TextureSwitchAnimator rotator = null;

  private AccelerateInterpolator accelInterpolator = new AccelerateInterpolator();
  private DecelerateInterpolator decelInterpolator = new DecelerateInterpolator();

  /**
   * Last accepted playback position, kept between 0 and maxPosition by updatePosition. It is
   * passed as the start position of each new play and reset to 0 by the progress callback and when
   * the view goes off screen.
   */
  int resumePosition = 0;
  
  private ImageView sideCover = null;
  ImageView altSideCover = null;
  private ImageView sideIcon = null;
  ImageView altSideIcon = null;

  /**
   * Set by stopVideo so that the next playRunnable resumes the paused source instead of restarting
   * it, and so startDelayRunnable uses the short delay.
   */
  boolean wasStopped = false;
  /**
   * Set by the progress callback when auto repeat is off; onPaused then shows the cover and the
   * replay icon. Cleared by onResume.
   */
  boolean firstPlayPending = false;

  /**
   * Defaults to true but starts false when tracking is disabled; applyOptions and setAutoRepeat
   * can change it, and createSizeRect returns it as the loop flag.
   */
  private boolean autoRepeat = true;

  boolean durationKnown = false;
  /**
   * Stays -1 until getVideoDuration or the player's update handler sets it; with -1,
   * updatePosition accepts no position.
   */
  int maxPosition = -1;
  /**
   * Marks that the end of the video was reached; the monitor and polling runnables then restart
   * the video or report an error depending on autoRepeat.
   */
  boolean endedFlag = false;

  private ScalableImageView audioToggle = null;
  private ScalableImageView wifiTag = null;
  CountdownView countdownView3 = null;
  
  private SurfaceView surfaceView = null;
  SurfaceHolder surfaceHolder = null;
  private SurfaceHolder.Callback surfaceCallback = null;

  /**
   * The lists are created here because attachView and the create methods add to them; the active
   * ad id is captured as cacheKey for the wifi tag check.
   */
  NativeVideoView(Context context, ViewType viewType, AdData2 adData2,
      AdEventSink eventSink) {
    super(context, viewType, adData2, eventSink);
    dismissEvents = new ArrayList<TimedAdListener>();
    closeEvents = new ArrayList<ScreenSizeAware>();
    
    cacheKey = AdManager.getInstance(context).getActiveAdId();
    
    if (AppSettings.trackingDisabled) {
      autoRepeat = false;
    }
  }

  /**
   * Sizes the ad view, builds the video view, cover, controls and side views in stacking order,
   * and wires the click, touch and off-screen listeners to the player.
   */
  @Override
  public void attachView(ViewableRelativeLayout container) {
    super.attachView(container);
    
    adView.setBackgroundColor(Color.BLACK);

    // applySize must run first, because the auto-size branch below reads the adWidth and adHeight
    // it computes.
    applySize(createSize());
    ViewGroup.LayoutParams params = adView.getLayoutParams();
    if (params != null) {
      if (adSize.isAutoWidth() || adSize.isAutoHeight()) {
        params.width = adWidth;
        params.height = adHeight;
      } else {
        params.width = adSize.getWidth();
        params.height = adSize.getHeight();
      }
      adView.setLayoutParams(params);
    }

    View videoView = createVideoView();
    RelativeLayout.LayoutParams coverParams = createCenteredParams();

    // The cover exists only when the ad has a COVER field; the code below checks coverView for
    // null before using it.
    if (adData.hasField(AdField.COVER)) {
      coverView = new ImageView(context);
      coverView.setScaleType(ImageView.ScaleType.FIT_XY);
      coverView.setLayoutParams(coverParams);
      loadImage(AdField.COVER, coverView);
    }

    // When the ad leaves the screen, the source is stopped and the key rebuilt, so the next play
    // creates a fresh source from position 0. The cover image is reloaded unless release has
    // already set sizeLocked.
    tracker.setOffScreenListener(new OffScreenListener() {
      @Override
      public void onOffScreen() {
        if (policy != null && policy.isSource(adKey)) {
          policy.stopSource(adKey);
        }
        adKey = buildTrackingKey(adType, adData);
        resumePosition = 0;
        videoPrepared = false;
        if (coverView != null && !sizeLocked) {
          loadImage(AdField.COVER, coverView);
        }
      }
    });
    
    // After a touch drag, the click starts the video if it is not already playing. Otherwise, with
    // an available texture and autoControlVolume, it calls onPlayStarted when touchToggle is set
    // and onPlayReady when it is not, so each click flips touchToggle.
    setEventListener(new VideoClickListener() {
      @Override
      public void onClick(PlayerBackend eventType) {
        if (AppSettings.debugMode) {
          Logger4.logDebug(LOG_TAG, "on click");
        }
        if (touchMoved) {
          if (policy != null && !policy.isPlayingSource(adKey)) {
            startVideo();
          }
          return;
        }

        if (textureView != null && textureView.isAvailable()) {
          if (autoControlVolume) {
            if (touchToggle) {
              onPlayStarted();
            } else {
              onPlayReady();
            }
          }
        }
      }
    });
    // A click on the video is the listener's: it starts an inactive video or toggles the sound.
    // The listener reads no player, so none is passed.
    videoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        videoClickListener.onClick(null);
      }
    });
    // Both trackers join dismissEvents, so onPaused calls onStop on each of them.
    progressTracker = VideoProgressTracker2.create(adData, adListener);
    dismissEvents.add(tracker);
    dismissEvents.add(progressTracker);

    // The video view is added before the controls and cover, so those later children draw above it
    // in the RelativeLayout.
    container.addView(videoView);

    layoutChildren(container, false);

    if (coverView != null) {
      container.addView(coverView);
    }

    // Touch handling is attached only when autoControlVolume is set: on the SurfaceView when
    // tracking is disabled, otherwise on the TextureView only if the policy uses a surface.
    if (autoControlVolume) {
      if (AppSettings.trackingDisabled) {
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent event) {
            return handleTouch(view, event);
          }
        });
      } else {
        if (policy.usesSurface()) {
          textureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
              return handleTouch(view, event);
            }
          });
          container.setOnTouchListener(defaultTouchListener);
        }
      }
    }

    // The dimmed side cover and replay button are built only when auto repeat is off, which is the
    // only case in which the video ends on a replay prompt.
    if (!createSizeRect()) {
      sideCover = createCover();
      sideIcon = createReplayButton();
    }
    ThreadUtils2.addViews(container, sideCover, sideIcon);
    updateSideLayout(adView.getWidth());
  }

  void setEventListener(VideoClickListener listener) {
    this.videoClickListener = listener;
  }

  /** Resizes the video view to the new size. */
  boolean setSize(Size newSize, int oldWidth) {
    // Returns true only when the width changed; for example, a new width of 720 against an old
    // width of -1 applies the size and returns true.
    if (textureView == null || newSize == null) {
      return false;
    }
    ViewGroup.LayoutParams params = textureView.getLayoutParams();
    params.width = newSize.getWidth();
    params.height = newSize.getHeight();
    textureView.setLayoutParams(params);
    return newSize.getWidth() != oldWidth;
  }

  private void showTouchOverlay() {
    if (touchOverlay != null) {
      touchOverlay.setClickable(true);
      touchOverlay.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns false without handling the event when the ad view consumed it as a click or the video
   * is rotated; otherwise the default touch listener decides.
   */
  boolean handleTouch(View v, MotionEvent event) {
    if (adView.performClick() || !orientation.equals("NONE")) {
      return false;
    }
    
    return defaultTouchListener.onTouch(v, event);
  }

  private void initRotator() {
    // The animator gets the screen width and height from the layout config; the host below
    // supplies the overlay, the frame bitmap and the surface handoff.
    rotator = new TextureSwitchAnimator(context, textureView, config.getDimension(LayoutDimension.SCREEN_W), config.getDimension(LayoutDimension.SCREEN_H));
    rotator.setTransitionHost(new TransitionHost() {
      
      /**
       * The overlay takes the video's place and size in the content view and shows its current
       * frame; a video view laid out by rule is pinned to that size, and the player gets the
       * surface for the switch.
       */
      @Override
      public RelativeLayout createOverlay(ViewGroup contentView, TextureView view, ScreenOffset offset) {
        RelativeLayout overlay = new RelativeLayout(context);
        ImageView frame = new ImageView(context);
        frame.setScaleType(ImageView.ScaleType.FIT_XY);
        frame.setImageBitmap(getBitmap());
        overlay.addView(frame, new RelativeLayout.LayoutParams(-1, -1));
        int[] origin = new int[2];
        contentView.getLocationOnScreen(origin);
        ViewGroup.MarginLayoutParams params =
            new ViewGroup.MarginLayoutParams(view.getWidth(), view.getHeight());
        // Converts the on-screen offset into margins inside the content view; for example, an
        // offset of (100, 300) with the content view at (0, 75) gives margins of 100 and 225.
        params.leftMargin = offset.offsetX - origin[0];
        params.topMargin = offset.offsetY - origin[1];
        // animateForward fades it in
        overlay.setAlpha(0);
        contentView.addView(overlay, params);
        ViewGroup.LayoutParams videoParams = view.getLayoutParams();
        // Layout params of -1 against a measured width of 720 differ, so the video view is pinned
        // to 720 by the measured height before the surface is committed.
        if (videoParams.width != view.getWidth() || videoParams.height != view.getHeight()) {
          sizeSurface(new Size(view.getWidth(), view.getHeight()), videoParams.width);
        }
        commitSurface(getSurface());
        return overlay;
      }

      @Override
      public boolean isReady() {
        return textureView != null && textureView.isAvailable();
      }

      public boolean sizeSurface(Size newSize, int oldWidth) {
        return setSize(newSize, oldWidth);
      }
      
      public Surface getSurface() {
        // In overlay mode, a new surface is built from the current frame only for surface-based
        // policies, otherwise the existing videoSurface is reused; outside overlay mode, one is
        // always built with the last flag true.
        if (useOverlaySurface) {
          if (policy.usesSurface()) {
            return policy.createSurface(videoSurface, textureView.getFrame(), false);
          }
          return videoSurface;
        }
        return policy.createSurface(videoSurface, textureView.getFrame(), true);
      }
      
      public void commitSurface(Surface targetSurface) {
        // In overlay mode, the previous overlay surface is released before the new one replaces
        // it, so only one is held; otherwise videoSurface is replaced only for policies that do
        // not use surfaces.
        if (useOverlaySurface) {
          if (overlaySurface != null) {
            policy.releaseSurface(overlaySurface);
          }
          overlaySurface = targetSurface;
          policy.setSurface(overlaySurface);
          policy.showSurface(overlaySurface);
        } else {
          if (policy.usesSurface()) {
            policy.setSurface(targetSurface);
          } else {
            videoSurface = targetSurface;
            policy.setSurface(videoSurface);
          }
        }
      }

      public Bitmap getBitmap() {
        return textureView.getFrame();
      }
    });
  }

  /**
   * Releases any overlay surface before animating forward. At the start of the transition the
   * sound is turned on when autoControlVolume is set; at the end the surface is reattached and the
   * controls and touch overlay are shown.
   */
  private void applyRotation(float startAngle) {
    if (useOverlaySurface) {
      policy.releaseSurface(overlaySurface);
    }
    
    rotator.animateForward(startAngle, accelInterpolator, new TransitionCallback() {
      
      @Override
      public void onTransitionStart() {
        if (autoControlVolume) {
          onPlayReady();
        }
      }

      @Override
      public void onTransitionEnd() {
        if (useOverlaySurface) {
          // A fresh surface without a frame is created after the animation and attached only if a
          // source already exists for this ad.
          videoSurface = policy.createSurface(videoSurface, null, true);
          if (policy.isSource(adKey)) {
            policy.setSurface(videoSurface);
            showControls();
            showTouchOverlay();
          } else if (!isClosed()) {
            startVideo();
          }
        } else {
          showControls();
          showTouchOverlay();
        }
      }
    });
  }
  
  
  /**
   * Releases the video surface and animates back with the decelerating interpolator; the touch
   * overlay stops taking clicks as soon as the animation starts.
   */
  final void resetRotation() {
    policy.releaseSurface(videoSurface);
    rotator.animateBackward(decelInterpolator, new TransitionCallback() {
      
      @Override
      public void onTransitionStart() {
        if (touchOverlay != null) {
          touchOverlay.setClickable(false);
        }
      }

      @Override
      public void onTransitionEnd() {
      }
    });
  }

  @Override
  public boolean onResume() {
    // While the replay icon is visible, the call returns false without touching playback.
    if (sideIcon != null && sideIcon.getVisibility() == View.VISIBLE) {
      return false;
    }

    if (super.onResume()) {
      playRequested = true;
      firstPlayPending = false;
      
      // With a non-surface policy, or while the texture surface is being recreated, playback
      // starts at once if nothing is playing; otherwise the start is deferred 500 ms through
      // startDelayRunnable.
      if (!policy.usesSurface() || waitingForSurface) {
        // make sure we have a playable video
        if (!policy.isPlayingSource(adKey)) {
          startVideo();
        }
      } else {
        mainHandler.postDelayed(startDelayRunnable, 500L);
      }
      return true;
    }

    return false;
  }
  
  @Override
  public boolean onPauseAd() {
    // After a successful pause, the sound is turned on and the pending play runnables are
    // cancelled; the video is stopped only if a play had been requested.
    if (super.onPauseAd()) {
      onPlayReady();
      if (mainHandler != null) {
        mainHandler.removeCallbacks(playRunnable);
        mainHandler.removeCallbacks(shortDelayRunnable);
      }

      if (playRequested) {
        stopVideo();
      }
      playRequested = false;
      return true;
    }

    return false;
  }

  protected String buildVideoUrl(VideoAdItem videoItem) {
    // Plain concatenation: no separator is inserted between the base URL and the file name.
    return SdkStorage.getInstance(context).getBaseUrl() + videoItem.getFileName();
  }

  @Override
  public void release() {
    // sizeLocked is set first so that cover reloads still queued on the handler skip the image
    // load.
    sizeLocked = true;
    releaseCover();

    if (textureView != null) {
      textureView.destroy();
    }
    if (rotator != null) {
      rotator.reset();
      rotator = null;
    }
    if (surfaceHolder != null) {
      surfaceHolder.removeCallback(surfaceCallback);
      surfaceHolder = null;
    }
    // Only the TextureView path owns videoSurface; in the SurfaceView path it comes from the
    // holder and is not released here.
    if (!AppSettings.trackingDisabled && videoSurface != null) {
      videoSurface.release();
    }
    completionListener = null;
    if (policy != null) {
      policy.stopSource(adKey);
    }
    
    // The delayed start is cancelled so a queued playRunnable is not scheduled after the view is
    // torn down.
    mainHandler.removeCallbacks(startDelayRunnable);

    super.release();
  }

  /**
   * Does nothing unless a play was requested. Surface-based policies run the resume step
   * synchronously, and others run it 150 ms later on the handler.
   */
  final void schedulePlay() {
    if (!playRequested) {
      return;
    }

    if (policy.usesSurface()) {
      shortDelayRunnable.run();
    } else if (mainHandler != null) {
      mainHandler.postDelayed(shortDelayRunnable, 150L);
    }
  }

  private void onVideoStopped(PlayerBackend eventType) {
    onPaused();
  }

  @Override
  public void applyOptions(Map<String, Object> configMap) {
    super.applyOptions(configMap);
    if (configMap == null) {
      return;
    }
    // Reads only VIDEO_AUTO_REPEAT. A non-Boolean or null value throws during the cast or
    // unboxing, which is caught and logged, leaving autoRepeat unchanged.
    for (String key : configMap.keySet()) {
      try {
        if (key.equals("VIDEO_AUTO_REPEAT")) {
          autoRepeat = (Boolean) configMap.get(key);
        }
      } catch (Throwable t) {
        Logger4.logError(t);
      }
    }
  }

  /**
   * Returns autoRepeat; it is passed to the play calls as the loop flag and decides whether the
   * replay side views exist.
   */
  protected boolean createSizeRect() {
    return autoRepeat;
  }

  /**
   * Marks the player active and starts the polling loop, reports visibility, resume and the
   * current volume state, then swaps the cover and side icons for the controls.
   */
  protected void getTrackingUrl() {
    playerActive = true;

    if (mainHandler != null) {
      mainHandler.post(resumeRunnable);
    }
    if (progressTracker != null) {
      progressTracker.onVisible();
    }
    if (tracker != null) {
      tracker.notifyResume();
      
      if (touchToggle) {
        tracker.reportVolumeChange();  
      } else {
        tracker.reportVolume();  
      }
    }
    
    showControls();
    hideSideIcons();
    releaseCover();

    if (textureView != null) {
      // Once playing, the texture may be released when the view detaches; stopVideo turns this off
      // again while paused.
      textureView.setReleaseOnDetach(true);
    }
  }

  /**
   * Stops every dismissEvents entry (the trackers and the countdown) and cancels polling. The
   * cover and replay icon show when the first play is pending without auto repeat; otherwise the
   * cover alone shows when there is no policy, a surface policy lacks a source, or tracking is
   * disabled.
   */
  protected void onPaused() {
    playerActive = false;

    if (dismissEvents != null) {
      for (TimedAdListener event : dismissEvents) {
        event.onStop();
      }
    }

    if (mainHandler != null) {
      mainHandler.removeCallbacks(shortDelayRunnable);
      mainHandler.removeCallbacks(resumeRunnable);
    }

    if (firstPlayPending && !createSizeRect()) {
      showCover();
      showSideIcons();
    } else if (policy == null
        || (policy.usesSurface() && !policy.isSource(adKey))
        || AppSettings.trackingDisabled) {
      showCover();
    }
  }

  /**
   * Always returns true. Pausing is posted only while the player is active, so repeated errors
   * after a pause change nothing; the polling runnables also call this with COMPLETED or ERROR to
   * end playback.
   */
  protected boolean onVideoError(PlayerBackend eventType, JSONObject message) {
    Logger4.logDebug(LOG_TAG, "onError, %s", String.valueOf(message));
    if (playerActive && mainHandler != null) {
      mainHandler.post(new Runnable() {

        @Override
        public void run() {
          onPaused();
          playerActive = false;
        }
      });
    }

    return true;
  }

  @Override
  public void setAutoRepeat(boolean autoRepeat) {
    this.autoRepeat = autoRepeat;
  }
  
  /**
   * Runs playRunnable synchronously on the calling thread rather than posting it.
   */
  final void startVideo() {
    Logger4.logDebug(LOG_TAG, "play video");
    playRunnable.run();
  }

  /**
   * Pauses the source and, unless this is the first play, puts the current frame on the cover so
   * the paused picture stays visible; a null or recycled frame falls back to reloading the cover
   * image.
   */
  private void stopVideo() {
    Logger4.logDebug(LOG_TAG, "stop video");
    if (policy != null && policy.isSource(adKey)) {
      policy.pauseSource(adKey);
      if (!firstPlayPending && coverView != null && textureView != null) {
        Bitmap frame = textureView.getFrame();
        if (frame != null && !frame.isRecycled()) {
          coverView.setTag(UpdateMode.LATEST);
          coverView.setBackgroundDrawable(new BitmapDrawable(frame));  
        } else {
          loadImage(AdField.COVER, coverView);
        }
        showCover();
      }
    }

    if (tracker != null) {
      tracker.notifyPause();
    }
    
    // wasStopped makes the next play resume this source; the texture is kept on detach so the
    // paused frame survives.
    wasStopped = true;
    if (textureView != null) {
      textureView.setReleaseOnDetach(false);
    }
    onPaused();
  }

  /**
   * Shows the poster instead of the cover when rotated, and hides every control either way.
   */
  protected void showCover() {
    if (!isClosed()) {
      ThreadUtils2.setVisibility(View.VISIBLE, coverView);
    } else {
      ThreadUtils2.setVisibility(View.VISIBLE, posterView);
    }
    
    ThreadUtils2.setVisibility(View.GONE, audioToggle, countdownView3, wifiTag, topView, bottomView);
  }

  private void showControls() {
    ThreadUtils2.setVisibility(View.GONE, coverView, posterView);
    ThreadUtils2.setVisibility(View.VISIBLE, audioToggle, countdownView3, wifiTag, topView, bottomView);
  }

  private void showSideIcons() {
    if (!isClosed()) {
      ThreadUtils2.setVisibility(View.VISIBLE, sideCover, sideIcon);  
    } else {
      ThreadUtils2.setVisibility(View.VISIBLE, altSideCover, altSideIcon);  
    }
    
  }

  final void hideSideIcons() {
    ThreadUtils2.setVisibility(View.GONE, sideCover, sideIcon, altSideCover, altSideIcon);
  }

  @Override
  public boolean canShow() {
    return touchToggle;
  }

  /**
   * Sets touchToggle and unmutes a playing source. Audio buttons are found either as WaveContainer
   * instances or by the ids 100 and 101 that createAudioToggle assigns.
   */
  @Override
  public void onPlayReady() {
    touchToggle = true;

    if (policy != null && policy.isPlayingSource(adKey)) {
      policy.setMuted(!touchToggle);
      if (tracker != null) {
        tracker.reportVolumeChange();
      }
    }
    
    for (View audioButton : audioButtons) {
      if (audioButton instanceof WaveContainer) {
        ((WaveContainer) audioButton).setActiveFrames();
      } else if (audioButton.getId() == 100 || audioButton.getId() == 101) {
        audioButton.setBackgroundDrawable(drawableProvider.getDrawable("stream_audio_off.png"));
      }
    }
  }

  /**
   * Mirror of onPlayReady: clears touchToggle, mutes a playing source, reports the volume and
   * shows the other button image.
   */
  @Override
  public void onPlayStarted() {
    touchToggle = false;

    if (policy != null && policy.isPlayingSource(adKey)) {
      policy.setMuted(!touchToggle);
      if (tracker != null) {
        tracker.reportVolume();
      }
    }
    
    for (View audioButton : audioButtons) {
      if (audioButton instanceof WaveContainer) {
        ((WaveContainer) audioButton).setIdleFrames();
      } else if (audioButton.getId() == 100 || audioButton.getId() == 101) {
        audioButton.setBackgroundDrawable(drawableProvider.getDrawable("stream_audio_on.png"));
      }
    }
  }

  @Override
  public void setOrientation(String desiredOrientation) {
    // A null or unchanged value is ignored. LEFT_SIDE_UP rotates from endAngle, RIGHT_SIDE_UP from
    // startAngle, and any other value, including "NONE", rotates back.
    if (desiredOrientation == null || orientation.equals(desiredOrientation)) {
      return;
    }
    orientation = desiredOrientation;
    
    if (orientation.equals("LEFT_SIDE_UP")) {
      applyRotation(TextureSwitchAnimator.endAngle);  
    } else if (orientation.equals("RIGHT_SIDE_UP")) {
      applyRotation(TextureSwitchAnimator.startAngle);
    } else {
      resetRotation();
    }
  }
  
  @Override
  public boolean isClosed() {
    return !orientation.equals("NONE");
  }

  private ScalableImageView createAudioToggle(boolean isFullScreen) {
    int size = config.getDimension(LayoutDimension.NATIVE_VIDEO_SPEAKER_SIZE);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    ScalableImageView button = new ScalableImageView(context, size, size, 
        isFullScreen ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL);
    // Id 100 marks the full-screen button and 101 the normal one; the volume methods match on
    // these ids.
    button.setId(isFullScreen ? 100 : 101);
    button.setLayoutParams(params);
    button.setScaleType(ImageView.ScaleType.FIT_START);
    button.setBackgroundDrawable(drawableProvider.getDrawable(touchToggle ? "stream_audio_off.png" : "stream_audio_on.png"));
    button.setOnTouchListener(defaultTouchListener);

    closeEvents.add(button);
    audioButtons.add(button);
    return button;
  }

  /**
   * Pins the tag to the top right with configured margins and draws it at 80% opacity; it joins
   * closeEvents for resizing.
   */
  private ScalableImageView createWifiTag(boolean isFullScreen) {
    int wifiTagWidth = config.getDimension(LayoutDimension.M_TAG_W);
    int wifiTagHeight = config.getDimension(LayoutDimension.MQ_TAG_H);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wifiTagWidth, wifiTagHeight);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.topMargin = config.getDimension(LayoutDimension.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
    params.rightMargin = config.getDimension(LayoutDimension.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);
    ScalableImageView wifiTag = createScalableView(wifiTagWidth, wifiTagHeight, params, isFullScreen ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL);
    wifiTag.setBackgroundDrawable(drawableProvider.getDrawable("wifi_tag.png"));
    ViewAlphas.setAlpha(wifiTag, 0.8f);
    closeEvents.add(wifiTag);
    return wifiTag;
  }

  /**
   * The countdown uses the video item's duration, or 0 when there is no VIDEO field. Without a
   * wifi tag it sits top right with right-aligned text; with a wifi tag but no speaker it sits top
   * left; with both it takes the speaker-adjacent height and left margin.
   */
  private CountdownView createCountdown(boolean isFullScreen, boolean showAudio, boolean showWifiTag) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(config.getDimension(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
        config.getDimension(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    int duration = adData.hasField(AdField.VIDEO) ? ((VideoAdItem) adData.getField(AdField.VIDEO)).getDuration2() : 0;
    CountdownView countdown = new CountdownView(context, duration,
        config.getDimension(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE), isFullScreen ? ScreenMode.FULL_SCREEN : ScreenMode.NORMAL);
    
    if (!showWifiTag) {
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.topMargin = config.getDimension(LayoutDimension.NATIVE_VIDEO_COUNTDOWN_MARGIN);
      params.rightMargin = config.getDimension(LayoutDimension.NATIVE_VIDEO_COUNTDOWN_MARGIN);

      countdown.setAlign(Paint.Align.RIGHT);
    } else if (!showAudio) {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.topMargin = config.getDimension(LayoutDimension.NATIVE_VIDEO_COUNTDOWN_MARGIN);
      params.leftMargin = config.getDimension(LayoutDimension.NATIVE_VIDEO_COUNTDOWN_MARGIN);
    } else {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.height = config.getDimension(LayoutDimension.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
      params.leftMargin = config.getDimension(LayoutDimension.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
    }
    countdown.setLayoutParams(params);

    // Joining dismissEvents makes onPaused stop the countdown along with the trackers.
    dismissEvents.add(countdown);
    closeEvents.add(countdown);
    return countdown;
  }
  
  private boolean isCacheKeyValid() {
    return !hideWifiTag && !StringUtils2.isEmpty(cacheKey);
  }
  
  /**
   * Returns true when hideSpeaker is false, which is the case in which layoutChildren builds the
   * audio toggle.
   */
  private boolean isSpeakerHidden() {
    return !hideSpeaker;
  }
  
  private void layoutChildren(RelativeLayout parent, boolean isFullScreen) {
    boolean showWifiTag = isCacheKeyValid();
    boolean showAudio = isSpeakerHidden();
    
    if (showAudio) {
      audioToggle = createAudioToggle(isFullScreen);
    }
    if (showWifiTag) {
      wifiTag = createWifiTag(isFullScreen);
    }
    if (!hideCountdown) {
      countdownView3 = createCountdown(isFullScreen, showAudio, showWifiTag);
    }
    
    // Auto-sized ads anchor the ad and sponsor icons to the video view's id, fixed sizes use 0,
    // and full screen always uses 201.
    int anchorId = (adSize.isAutoWidth() || adSize.isAutoHeight()) ? anchorViewId : 0;
    if (isFullScreen) {
      anchorId = 201;
    }
    
    if (!hideAdCount) {
      topView = createAdIcon(isFullScreen, anchorId);
    }
    if (!hideSponsorIcon) {
      bottomView = createSponsorIcon(config.getDimension(LayoutDimension.AD_SPONSOR_ICON_W),
          config.getDimension(LayoutDimension.AD_SPONSOR_ICON_H),
          config.getDimension(LayoutDimension.AD_SPONSOR_ICON_MG),
          isFullScreen, anchorId, false, false);
    }
    
    // Every control starts hidden; showControls, getTrackingUrl or updateSideLayout reveal them
    // once playback runs.
    ThreadUtils2.addViews(parent, audioToggle, countdownView3, wifiTag, topView, bottomView);
    ThreadUtils2.setVisibility(View.GONE, audioToggle, countdownView3, wifiTag, topView, bottomView);
  }

  private void resizeViews(double width, double height, ScreenMode mode) {
    for (ScreenSizeAware child : closeEvents) {
      if (child.getScreenMode() == mode) {
        child.setDimensions(width, height);
      }
    }
  }

  private ImageView createCover() {
    ImageView cover = new ImageView(context);
    cover.setBackgroundColor(Color.BLACK);
    cover.setLayoutParams(createFillParams());
    // An alpha of 128 out of 255 makes the black overlay about half transparent; it stays hidden
    // and inert until updateSideLayout enables it in narrow layouts.
    cover.getBackground().setAlpha(128);
    cover.setVisibility(View.GONE);
    
    cover.setEnabled(false);
    cover.setClickable(false);
    
    return cover;
  }

  private ScalableImageView createReplayButton() {
    ScalableImageView closeButton = new ScalableImageView(context, 
        config.getDimension(LayoutDimension.WATCH_AGAIN_WIDTH), 
        config.getDimension(LayoutDimension.WATCH_AGAIN_HEIGHT));
    RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
        config.getDimension(LayoutDimension.WATCH_AGAIN_WIDTH),
        config.getDimension(LayoutDimension.WATCH_AGAIN_HEIGHT));
    closeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    // Adds half the spare height as top margin; for example, an ad height of 300 with a button
    // height of 100 gives 100.
    closeLayoutParams.topMargin = (adHeight - config.getDimension(LayoutDimension.WATCH_AGAIN_HEIGHT)) / 2;
    closeButton.setLayoutParams(closeLayoutParams);
    closeButton.setVisibility(View.GONE);

    closeButton.setBackgroundDrawable(drawableProvider.getDrawable("btn_watch_again.png"));
    closeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onResume();
      }
    });

    return closeButton;
  }

  private void releaseCover() {
    // Does nothing without a texture view, since the frame release below needs it.
    if (coverView == null || textureView == null) {
      return;
    }
    Drawable drawable = coverView.getBackground();
    if (drawable != null) {
      // Detaching the callback stops the old drawable from referencing the cover once it is
      // removed.
      drawable.setCallback(null);
    }
    coverView.setBackgroundDrawable(null);
    coverView.setTag(UpdateMode.NONE);
    textureView.releaseFrame();
  }

  @Override
  public int getLayoutId() {
    // Returns the cover's layout width, or 0 when there is no cover or it has no layout params.
    return coverView != null && coverView.getLayoutParams() != null ? coverView.getLayoutParams().width : 0;
  }

  @Override
  public int getLayoutRes() {
    // Returns the cover's layout height, with the same 0 fallback as getLayoutId.
    return coverView != null && coverView.getLayoutParams() != null ? coverView.getLayoutParams().height : 0;
  }

  protected void updateSideLayout(int desiredWidth) {
    // Compact mode applies below half the configured width; for example, 500 of 1080 gives about
    // 0.46, which hides the controls and lets a click on the side cover resume.
    boolean preserveSideCover = (float) desiredWidth / config.getWidth() < 0.5F;
    if (preserveSideCover) {
      ThreadUtils2.setVisibility(View.GONE, audioToggle, countdownView3, wifiTag, topView, sideIcon, bottomView);

      if (sideCover != null) {
        sideCover.setEnabled(true);
        sideCover.setClickable(true);
        sideCover.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            onResume();
          }
        });
      }
    } else {
      if (sideCover != null) {
        sideCover.setEnabled(false);
        sideCover.setClickable(false);
        sideCover.setOnClickListener(null);
        // In wide mode a visible side cover means playback ended, so the replay icon shows and the
        // controls stay hidden; an active player then shows the controls again, so playback wins.
        if (sideCover.getVisibility() == View.VISIBLE) {
          ThreadUtils2.setVisibility(View.VISIBLE, sideIcon);
          ThreadUtils2.setVisibility(View.GONE, audioToggle, countdownView3, wifiTag, bottomView);
        }
      }

      if (playerActive) {
        ThreadUtils2.setVisibility(View.VISIBLE, audioToggle, countdownView3, wifiTag, bottomView);
      }
    }
  }

  Runnable shortDelayRunnable = new Runnable() {

    @Override
    public void run() {
      // Nothing happens after a pause cleared playRequested or before a policy exists.
      if (!playRequested || policy == null) {
        return;
      }

      try {
        if (policy.usesSurface()) {
          if (policy.isPlayingSource(adKey)) {
            updatePosition();

            // The saved position is applied only when it lies between 0 and maxPosition; the
            // source resumes either way.
            if (resumePosition >= 0 && resumePosition <= maxPosition) {
              policy.seekTo(resumePosition);
            }
            policy.resumeSource(adKey);
          } else if (!policy.isReadyToPlay()) {
            mainHandler.removeCallbacks(resumeRunnable);

            endedFlag = maxPosition > 0;
            Runnable monitorRunnable = new Runnable() {

              @Override
              public void run() {
                try {
                  if (endedFlag && policy.isReadyToPlay()) {
                    if (autoRepeat) {
                      startVideo();
                    } else {
                      onVideoError(PlayerBackend.ERROR, null);
                    }
                  } else {
                    if (durationKnown && maxPosition > 0 && policy.hasPlayedTo(maxPosition)) {
                      onVideoError(PlayerBackend.COMPLETED, null);
                    }

                    mainHandler.postDelayed(resumeRunnable, AppSettings.LONG_DELAY);
                  }
                } catch (Exception ex) {
                  Logger4.logError(ex);
                }
              }
            };

            // With a known duration, polling resumes after RESUME_DELAY if the end was not
            // reached, otherwise the monitor runs after LONG_DELAY.
            if (durationKnown) {
              if (maxPosition > 0 && !policy.hasPlayedTo(maxPosition)) {
                mainHandler.postDelayed(resumeRunnable, AppSettings.RESUME_DELAY);
              } else {
                mainHandler.postDelayed(monitorRunnable, AppSettings.LONG_DELAY);
              }
            } else {
              endedFlag = false;
              policy.addOnUpdateHandler(new IntHandler() {

                @Override
                public void handleValue(int value) {
                  // Without a duration, maxPosition is estimated as resumePosition plus
                  // INTOROLL_PACE times 100; for example, 2000 with a pace of 5 gives 2500.
                  int duration = policy.getDuration();
                  durationKnown = duration > 0;
                  maxPosition = durationKnown ? duration : resumePosition + AppSettings.INTOROLL_PACE * 100;
                }
              });

              // The monitor is re-posted, never stacked, unless the policy's last action was a
              // play.
              if (!policy.isLastAction(Policy.PLAY)) {
                mainHandler.removeCallbacks(monitorRunnable);
                mainHandler.postDelayed(monitorRunnable, AppSettings.SHORT_DELAY);
              }
            }
            return;
          }

          hideSideIcons();
          if (textureView != null) {
            textureView.setReleaseOnDetach(true);
          }
        } else {
          // The SurfaceView path refreshes the surface from the holder and resumes a playing
          // source, retrying resumeSource once if the first attempt throws.
          if (AppSettings.trackingDisabled) {
            if (videoSurface != surfaceHolder.getSurface()) {
              videoSurface = surfaceHolder.getSurface();
            }
    
            if (policy.isPlayingSource(adKey)) {
              try {
                if (tracker != null) {
                  tracker.notifySeek();
                }
                policy.resumeSource(adKey);
              } catch (Exception ex) {
                Logger4.logError(ex);
                policy.resumeSource(adKey);
              }
              if (tracker != null) {
                tracker.notifyResume();
              }
              return;
            }
          } else {
            // The texture path waits for a new surface; otherwise it applies the mute state,
            // attaches the surface and resumes.
            if (waitingForSurface) {
              return;
            }
            
            policy.setMuted(!touchToggle);
            policy.setSurface(videoSurface);
            videoPrepared = false;
            policy.resumeSource(adKey);
            waitingForSurface = false;
          }
        }
      } catch (Exception ex) {
        Logger4.logError(ex);
      }
    }
  };
  
  /**
   * Preparation only posts schedulePlay to the handler, so the player callback never touches views
   * off the main thread.
   */
  OnPreparedListener playListener = new OnPreparedListener() {

    @Override
    public void onPrepared(PlayerBackend eventType) {
      if (mainHandler != null) {
        mainHandler.post(new Runnable() {

          @Override
          public void run() {
            try {
              schedulePlay();
            } catch (Exception ex) {
              Logger4.logError(ex);
            }
          }
        });
      }
    }
  };
  
  /**
   * Completion posts onVideoStopped, which only runs onPaused.
   */
  OnCompleteListener errorListener = new OnCompleteListener() {

    @Override
    public void onComplete(final PlayerBackend eventType) {
      if (mainHandler != null) {
        mainHandler.post(new Runnable() {

          @Override
          public void run() {
            try {
              onVideoStopped(eventType);    
            } catch (Exception ex) {
              Logger4.logError(ex);
            }
          }
        });
      }
    }
  };
  
  /**
   * Errors go straight to onVideoError, which decides on the handler whether to pause.
   */
  OnErrorListener completionListener = new OnErrorListener() {

    @Override
    public boolean onError(PlayerBackend eventType, JSONObject json) {
      return onVideoError(eventType, json);
    }
  };

  private Runnable playRunnable = new Runnable() {

    @Override
    public void run() {
      try {
        // Returns early when there is no policy, or when a surface policy has no surface yet;
        // onSurfaceTextureAvailable starts the video again later.
        if (policy == null || (policy.usesSurface() && videoSurface == null)) {
          return;
        }
        
        if (policy.isSource(adKey)) {
          // A stopped source is resumed in place when its surface is available. Without a texture
          // view the flag is cleared and the code falls through to a full restart.
          if (wasStopped) {
            if (policy.usesSurface() && textureView == null) {
              wasStopped = false;
            } else if (!policy.usesSurface() || textureView.isAvailable()) {
              policy.setMuted(!touchToggle);
              if (policy.usesSurface()) {
                policy.setSurface(videoSurface);
              }
              policy.resumeSource(adKey);
              wasStopped = false;

              schedulePlay();
              if (tracker != null) {
                tracker.notifyResume();
              }
              return;
            }
          }
        } else {
          wasStopped = false;
        }

        // Any source still playing for this key is stopped before a new one is started.
        if (policy.isPlayingSource(adKey)) {
          policy.stopSource(adKey);
        }
        VideoAdItem videoItem = (VideoAdItem) adData.getField(AdField.VIDEO);
        ProgressCallback progressCallback = new ProgressCallback() {
          @Override
          public void onProgress(final int progress) {
            if (mainHandler != null) {
              mainHandler.post(new Runnable() {

                @Override
                public void run() {
                  try {
                    // On each progress event the position returns to 0 and the cover reloads.
                    // Without auto repeat the play ends: the key is renewed, firstPlayPending is
                    // set and the ad pauses.
                    resumePosition = 0;

                    if (coverView != null) {
                      videoPrepared = false;

                      if (!sizeLocked) {
                        loadImage(AdField.COVER, coverView);
                      }
                    }
                    if (!createSizeRect()) {
                      endedFlag = !policy.isReadyToPlay();
                      firstPlayPending = true;
                      adKey = buildTrackingKey(adType, adData);
                      onPauseAd();
                    }

                    if (tracker != null) {
                      tracker.onTick(progress);
                      if (createSizeRect()) {
                        tracker.notifyResume();
                      }
                    }
                    if (progressTracker != null) {
                      progressTracker.onInvisible();
                      if (createSizeRect()) {
                        progressTracker.onVisible();
                      }
                    }
                  } catch (Exception ex) {
                    Logger4.logError(ex);
                  }
                }
              });
            }
          }
        };
        
        // The volume is 1 when touchToggle is clear and 0 when it is set; both paths start from
        // resumePosition with the same listeners.
        if (AppSettings.trackingDisabled) {
          policy.playWithHolder(tracker, adKey, surfaceHolder, !touchToggle ? 1f : 0f, buildVideoUrl(videoItem), createSizeRect(), resumePosition, playListener, errorListener,
                  completionListener, progressCallback);
        } else {
          policy.playWithSurface(tracker, adKey, videoSurface, !touchToggle ? 1f : 0f, buildVideoUrl(videoItem), createSizeRect(), resumePosition, playListener, errorListener,
                  completionListener, progressCallback);
        }
      } catch (Exception ex) {
        Logger4.logError(ex);
      }
    }
  };

  @Override
  public int getSizingMode() {
    // Returns the saved playback position.
    return resumePosition;
  }

  /**
   * The main polling loop: it syncs the position, detects the end of the video, waits out
   * buffering, backs off while far behind the saved position, and otherwise ticks the trackers
   * every SHORT_DELAY.
   */
  Runnable resumeRunnable = new Runnable() {

    @Override
    public void run() {
      updatePosition();
      try {
        if (!playerActive) {
          playRequested = false;
          return;
        }

        // A position outside 0 to maxPosition counts as the end: it replays or reports an error
        // when ended, or reports COMPLETED when a duration exists.
        if (policy.isPlayingSource(adKey) && (resumePosition < 0 || resumePosition > maxPosition)) {
          if (!endedFlag) {
            endedFlag = maxPosition > 0 && policy.hasPlayedTo(maxPosition);
          }

          if (endedFlag) {
            if (autoRepeat) {
              startVideo();
            } else {
              onVideoError(PlayerBackend.ERROR, null);
            }
          } else if (maxPosition > 0) {
            onVideoError(PlayerBackend.COMPLETED, null);
          }

          return;
        }

        boolean paused = policy.isPaused();
        if (paused) {
          if (policy.isBuffering()) {
            mainHandler.postDelayed(resumeRunnable, AppSettings.RESUME_DELAY);
            return;
          } else if (policy.hasPlayedTo(resumePosition) &&  (resumePosition <= 0 || !policy.noDataLoss())) {
            mainHandler.post(new Runnable() {

              @Override
              public void run() {
                onPauseAd();
              }
            });
            return;
          }
        }

        int deltaPosition = 0;
        int remainingTime = 0;
        // The remaining time is computed only when the lag is small. For example, saved 8000
        // against current 5000 gives a lag of 3000; if that exceeds RESUME_DELAY the next poll
        // waits max(300, SHORT_DELAY).
        if (!endedFlag && !paused && resumePosition > 0 &&
            ((deltaPosition = resumePosition - policy.getCurrentPosition()) > AppSettings.RESUME_DELAY ||
                ((remainingTime = maxPosition - policy.getCurrentPosition()) > 0
                    && remainingTime < AppSettings.RESUME_DELAY
                    && deltaPosition > 0))) {

          if (!policy.usesSurface() || !policy.isBuffering()) {
            mainHandler.postDelayed(resumeRunnable,
                Math.max((remainingTime > 0 ? remainingTime : deltaPosition) / 10, AppSettings.SHORT_DELAY));
            return;
          }
        }

        if (AppSettings.debugMode) {
          Logger4.logDebug(LOG_TAG, "playing the video");
        }
        // The pending poll is removed before re-posting so only one loop runs.
        mainHandler.removeCallbacks(resumeRunnable);
        mainHandler.postDelayed(resumeRunnable, AppSettings.SHORT_DELAY);

        if (policy == null) {
          return;
        }
        if (!policy.usesSurface() && tracker != null) {
          tracker.onTick(policy.getCurrentPosition());
        }
        if (progressTracker != null) {
          progressTracker.onTick(policy.getCurrentPosition());
        }
      } catch (Exception ex) {
        Logger4.logError(ex);
      }
    }
  };

  /**
   * Only positions from 0 to maxPosition are kept; while maxPosition is -1, every reading is
   * ignored.
   */
  final void updatePosition() {
    if (policy != null && policy.isPlayingSource(adKey)) {
      int currentPosition = policy.getCurrentPosition();
      if (currentPosition >= 0 && currentPosition <= maxPosition) {
        resumePosition = currentPosition;
      }
    }
  }

  protected View createVideoView() {
    RelativeLayout.LayoutParams params = createCenteredParams();
    
    View videoView;
    if (AppSettings.trackingDisabled) {
      surfaceView = new SurfaceView(context);
      surfaceView.setId(anchorViewId);
      surfaceView.setLayoutParams(params);
      surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

        // Playback starts only when the ad, surface holder and a positive ad size are present and
        // nothing is already playing.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
          videoSurface = holder.getSurface();

          if (policy == null || adData == null || policy.isPlayingSource(adKey) || surfaceHolder == null
              || adSize == null || adSize.getWidth() <= 0 || adSize.getHeight() <= 0) {
            return;
          }

          startDelayRunnable.run();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
          videoSurface = holder.getSurface();
        }
      };

      surfaceHolder = surfaceView.getHolder();
      // Push buffers are requested for the SurfaceView; surface changes only refresh videoSurface,
      // and destruction is ignored.
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      surfaceHolder.addCallback(surfaceCallback);
      
      videoView = surfaceView;
    } else {
      textureView = new SafeTextureView(context);
      textureView.setId(anchorViewId);
      textureView.setLayoutParams(params);
      textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
          // Marks the surface as pending and detaches it from the player before releasing it;
          // returning true lets the TextureView release its SurfaceTexture.
          waitingForSurface = true;
          if (policy != null && videoSurface != null) {
            policy.setSurface(null);
          }
          if (videoSurface != null) {
            videoSurface.release();
          }
          return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
          // The rotator is created on the first surface and only repositioned afterwards; without
          // a policy the new surface is dropped.
          videoSurface = new Surface(texture);
          if (rotator != null) {
            rotator.updateLocation();
          } else {
            initRotator();
          }
          
          if (policy == null) {
            videoSurface = null;
            return;
          }

          Logger4.logDebug(LOG_TAG, "surface available: %s", videoSurface);
          // After a surface loss, a playing source restarts unless the last action was a pause, in
          // which case only polling resumes. A fresh surface starts the video only if the last
          // action was a play.
          if (waitingForSurface && policy.isPlayingSource(adKey)) {
            waitingForSurface = false;
            if (!policy.isLastAction(Policy.PAUSE)) {
              startVideo();
            } else {
              mainHandler.post(resumeRunnable);
            }
          } else {
            if (policy.isLastAction(Policy.PLAY)) {
              startVideo();
            }
          }
        }
      });
      textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // Any layout change resets the rotator so it does not animate from stale geometry.
          if (rotator != null) {
            rotator.reset();
          }
        }
      });
      
      videoView = textureView;
    }
    
    return videoView;
  }

  @Override
  public int getVideoDuration() {
    // Lazily takes the duration from the video item on the first call; for example, a 15000 item
    // sets maxPosition to 15000 and marks it known.
    if (maxPosition == -1 && adData.hasField(AdField.VIDEO)) {
      maxPosition = ((VideoAdItem) adData.getField(AdField.VIDEO)).getDuration2();
      durationKnown = true;
    }
    return maxPosition;
  }

  /**
   * Any pending play is cancelled first so only one is queued. The delay is SHORT_DELAY when
   * wasStopped is set or there is no texture view, otherwise LONG_DELAY.
   */
  private Runnable startDelayRunnable = new Runnable() {

    @Override
    public void run() {
      if (mainHandler == null) {
        return;
      }
      mainHandler.removeCallbacks(playRunnable);
      mainHandler.postDelayed(playRunnable, wasStopped || textureView == null
          ? AppSettings.SHORT_DELAY : AppSettings.LONG_DELAY);
    }
  };

  @Override
  public void applySize(CEAdSize size) {
    // Re-lays the cover and side cover for the new size, then recomputes side visibility using
    // adWidth for auto width or the fixed width otherwise.
    super.applySize(size);
    if (coverView != null) {
      coverView.setLayoutParams(createCenteredParams());
    }
    if (sideCover != null) {
      sideCover.setLayoutParams(createFillParams());
    }

    if (adSize.isAutoWidth()) {
      updateSideLayout(adWidth);
    } else {
      updateSideLayout(adSize.getWidth());
    }
    updateOverlayLayout(size);
  }
}
