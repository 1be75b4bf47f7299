/*
 * Plays a card ad's video through a shared player held in `policy` and keyed by `adKey`, drawing
 * into a SafeTextureView or, when AppSettings.trackingDisabled is set, a SurfaceView, and shows a
 * cover image whenever the video is not on screen. onLayoutReady builds the views. onResume sets
 * playRequested and runs playTask, or leaves the start to the surface callbacks when no surface
 * exists yet. playTask resumes a paused source or starts a new one; the prepared callback then
 * runs playCheckTask, which polls until playback runs and switches to the video view, and
 * progressTask then feeds the play position to every component in dismissEvents. Pausing,
 * completion, errors and the end-of-video callback all lead to onPlaybackStopped, and the boolean
 * flags they share are mostly changed from tasks posted to mainHandler.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses add the rest of the card layout, while this class drives the player lifecycle, the
 * cover and replay overlay, and the list of timed components that receive the play position.
 */
public abstract class CardVideoPlayer extends ShadowCardAdView {
    private static final String TAG = "CARD_VIDEO_PLAYER";

    public CardVideoPlayer(Context context, ViewType adType, final AdData2 adData, AdEventSink eventAdListener) {
        super(context, adType, adData, eventAdListener);

        // The list has to exist before onLayoutReady calls addComponents, and progressTask loops
        // over it without a null check.
        dismissEvents = new ArrayList<TimedAdListener>();

        // Only emptiness of this value is tested later, in isVideoAvailable, to decide whether the
        // sound toggle tag and the left-aligned countdown layout are used.
        videoUrl = AdManager.getInstance(this.context).getActiveAdId();
        // When the tracker reports the card off screen, the player source for this key is stopped
        // and playback state is reset, so the next resume starts over from position 0 instead of
        // resuming.
        tracker.setOffScreenListener(new OffScreenListener() {
            @Override
            public void onOffScreen() {
                if (policy != null && policy.isSource(adKey)) {
                    policy.stopSource(adKey);
                }
                // A fresh key makes policy.isSource(adKey) false, so playTask takes the new-source
                // path and clears restartPending. The cover is reloaded only while sizeLocked is
                // false, since release sets it and the view is being torn down.
                adKey = buildTrackingKey(CardVideoPlayer.this.adType, CardVideoPlayer.this.adData);
                playPosition = 0;
                frameRendered = false;
                if (coverView != null && !sizeLocked) {
                    loadImage(AdField.COVER, coverView);
                }
            }
        });
        // Each player UI event is forwarded to adListener one to one, with a null check because no
        // listener may be set.
        addVideoEventListener(new AdVideoEventListener() {
            @Override
            public void onPause() {
                if (adListener != null) {
                    adListener.onAdPause();
                }
            }

            @Override
            public void onResume() {
                if (adListener != null) {
                    adListener.onAdResume();
                }
            }

            @Override
            public void onSkip() {
                if (adListener != null) {
                    adListener.onAdSkip();
                }
            }

            @Override
            public void onMute() {
                if (adListener != null) {
                    adListener.onAdMute();
                }
            }

            @Override
            public void onUnmute() {
                if (adListener != null) {
                    adListener.onAdUnmute();
                }
            }

            @Override
            public void onFullscreen() {
                if (adListener != null) {
                    adListener.onAdFullscreen();
                }
            }

            @Override
            public void onExitFullscreen() {
                if (adListener != null) {
                    adListener.onAdExitFullscreen();
                }
            }

            @Override
            public void onPlayerReady() {
                if (adListener != null) {
                    adListener.onAdPlayerReady();
                }
            }

            @Override
            public void onStarted() {
                if (adListener != null) {
                    adListener.onAdStarted();
                }
            }

            @Override
            public void onTrackingUrls(List<String> urls) {
                if (adListener != null) {
                    adListener.onTrackingUrls(urls);
                }
            }
        });

        // With tracking disabled the card stops at the end of the video, which also makes
        // onLayoutReady create the overlay and watch-again button; applyOptions or setAutoRepeat
        // can still switch repeating back on later.
        if (AppSettings.trackingDisabled) {
            autoRepeat = false;
        }
    }

    /**
     * A video counts as available only when videoUrl is non-empty and hideWifiTag is false.
     */
    protected boolean isVideoAvailable() {
        return !StringUtils2.isEmpty(videoUrl) && !hideWifiTag;
    }

    @Override
    protected void onLayoutReady(RelativeLayout layout) {
        super.onLayoutReady(layout);

        layout.setEnabled(true);

        // The video container is created first because createCoverParams aligns the cover to
        // anchorViewId, the id set on this container.
        videoContainer = createVideoContainer();
        coverView = createSizeRect();
        if (!hideSpeaker)
            equalizerView = createEqualizer();
        if (!hideSpeaker)
            soundToggle = createSoundToggleView();
        if (!hideCountdown) {
            countdownView2 = createCountdownView();
            countdownView2.setScaled(isFullscreen);
        }
        if (!hideAdIcon)
            topView = createAdIcon(false, 0);
        if (!hideSponsorIcon) {
            bottomView = createSponsorIcon(
                    config.getPx(LayoutDimension.AD_SPONSOR_ICON_W),
                    config.getPx(LayoutDimension.AD_SPONSOR_ICON_H),
                    config.getPx(LayoutDimension.AD_SPONSOR_ICON_MG),
                    false,
                    0,
                    false,
                    false
            );
        }
        // The replay overlay and button exist only when the video does not repeat; otherwise both
        // stay null and the show, hide and compact-mode code leaves them alone.
        if (!isAutoRepeat()) {
            overlayView4 = createOverlayView();
            watchAgainButton = createWatchAgainButton();
        }
        // Hidden components are null here, and addComponents skips nulls, so only the created ones
        // get ticks. countdownView is the base class's field and is separate from countdownView2.
        progressBar = VideoProgressTracker2.create(adData, adListener);
        addComponents(new TimedAdListener[]{equalizerView, countdownView2, tracker, progressBar, countdownView});
    }


    /**
     * The sound toggle tag is added only when a video is available, while countdownView2 is added
     * in every case.
     */
    protected void setupCardViews(RelativeLayout layout) {
        if (isVideoAvailable()) {
            addSoundToggle(layout);
        }
        ThreadUtils2.addViews(layout, countdownView2);
    }

    /**
     * The tag sits at the top right with the countdown's top margin and the expandable-video right
     * margin, sized from the M_TAG_W and MQ_TAG_H dimensions and drawn at 80% opacity.
     */
    protected void addSoundToggle(RelativeLayout layout) {
        int width = config.getPx(LayoutDimension.M_TAG_W);
        int height = config.getPx(LayoutDimension.MQ_TAG_H);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = config.getPx(LayoutDimension.CARD_V_COUNTDOWN_T_MG);
        params.rightMargin = config.getPx(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        soundToggleTag = createScalableView(width, height, params);
        soundToggleTag.setBackgroundDrawable(drawableProvider.getDrawable("wifi_tag.png"));
        ViewAlphas.setAlpha(soundToggleTag, 0.8f);
        layout.addView(soundToggleTag);
    }

    /**
     * Returns false while the watch-again button is visible, so the card stays on the replay
     * screen until that button is pressed. After a successful base resume, a texture or surface
     * path with no surface yet waits for the surface callbacks, which start the video because
     * playRequested is now set; the delayed warning task only logs if no surface has appeared
     * after 500 ms.
     */
    @Override
    public boolean onResume() {
        if (watchAgainButton != null && watchAgainButton.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (super.onResume()) {
            playRequested = true;
            pendingPlay = false;
            if (policy.usesSurface() && !surfaceReady) {
                mainHandler.postDelayed(videoWarningTask, 500L);
            } else {
                startVideo();
            }
            return true;
        }
        return false;
    }

    /**
     * onPlayReady mutes the card before pausing. Pending play and play-check posts are removed so
     * they cannot restart playback after the pause, and playRequested is cleared so a later
     * surface callback does not start the video on its own.
     */
    @Override
    public boolean onPauseAd() {
        if (super.onPauseAd()) {
            onPlayReady();
            if (mainHandler != null) {
                mainHandler.removeCallbacks(playTask);
                mainHandler.removeCallbacks(playCheckTask);
            }
            if (playRequested)
                stopVideo();
            playRequested = false;
            return true;
        }
        return false;
    }

    /**
     * The cache directory and file name are joined with no separator added; a directory "/cache/"
     * and file "clip.mp4" give "/cache/clip.mp4".
     */
    protected String buildVideoUrl(VideoAdItem videoItem) {
        return SdkStorage.getInstance(context).getCacheDirectory() + videoItem.getFileName();
    }

    /**
     * sizeLocked is set first so the off-screen listener and the end-of-video callback stop
     * reloading the cover. releaseCover runs before the video view is destroyed because it calls
     * videoView.releaseFrame. Removing the holder callback keeps the SurfaceView from calling back
     * into this card after release.
     */
    @Override
    public void release() {
        sizeLocked = true;
        releaseCover();
        if (videoView != null)
            videoView.destroy();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        // The Surface from either the SurfaceView or the texture path is released here.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        errorHandler = null;
        if (policy != null)
            policy.stopSource(adKey);
        mainHandler.removeCallbacks(videoWarningTask);
        super.release();
    }

    /**
     * Does nothing unless playback was requested. On the surface path the check runs at once,
     * since callers already run on the main handler; otherwise it is posted after 150 ms.
     */
    private void retryPlay() {
        if (playRequested) {
            if (policy.usesSurface())
                playCheckTask.run();
            else if (mainHandler != null)
                mainHandler.postDelayed(playCheckTask, 150L);
        }
    }

    /**
     * The event argument is ignored; completion is handled the same way as any other stop.
     */
    private void onVideoEnded(PlayerBackend eventType2) {
        onPlaybackStopped();
    }

    /**
     * Only the VIDEO_AUTO_REPEAT key is read. A wrong type or a null value throws inside the
     * per-key try, so it is logged and the other keys are still handled. The overlay and
     * watch-again button are created once in onLayoutReady, so turning repeating off afterwards
     * does not create them.
     */
    @Override
    public void applyOptions(Map<String, Object> newParams) {
        super.applyOptions(newParams);
        if (newParams != null) {
            for (String paramKey : newParams.keySet()) {
                try {
                    if (paramKey.equals("VIDEO_AUTO_REPEAT")) {
                        autoRepeat = (Boolean) newParams.get(paramKey);
                    }
                } catch (Throwable e) {
                    Logger4.logError(e);
                }
            }
        }
    }

    protected boolean isAutoRepeat() {
        return autoRepeat;
    }

    /**
     * Called from playCheckTask once the player runs and, on the surface path, a frame has been
     * drawn. cardVisible lets handleError know playback started. The volume report matches the
     * mute state held in touchToggle. updateCompactMode runs last because showVideoView makes
     * every control visible and compact mode must hide some of them again.
     */
    protected void onPlaybackStarted() {
        cardVisible = true;
        if (mainHandler != null) {
            mainHandler.post(progressTask);
        }

        if (countdownView2 != null)
            countdownView2.setVisibility(View.VISIBLE);
        if (equalizerView != null)
            equalizerView.setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.onVisible();
        }
        if (tracker != null) {
            tracker.notifyResume();
            if (touchToggle)
                tracker.reportVolume();
            else
                tracker.reportVolumeChange();
        }
        showVideoView();
        hideReplayButton();
        releaseCover();
        if (videoView != null)
            videoView.setReleaseOnDetach(true);
        updateCompactMode(adView.getWidth());
    }

    /**
     * Stops every timed component and both polling tasks, then picks what stays on screen. After
     * the end-of-video callback set pendingPlay on a non-repeating card, the cover and replay
     * button appear. If this key still owns the player, or the player draws without a surface, and
     * tracking is enabled, the last frame is left in place. Every other case, such as a
     * surface-mode error after the source was lost, shows the cover.
     */
    protected void onPlaybackStopped() {
        cardVisible = false;
        if (dismissEvents != null) {
            for (TimedAdListener listener : dismissEvents) {
                listener.onStop();
            }
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(playCheckTask);
            mainHandler.removeCallbacks(progressTask);
        }

        if (countdownView2 != null)
            countdownView2.setVisibility(View.GONE);

        if (equalizerView != null)
            equalizerView.setVisibility(View.GONE);
        if (pendingPlay && !isAutoRepeat()) {
            showCover();
            showReplayButton();
        } else if (policy != null && (!policy.usesSurface() || policy.isSource(adKey)) && !AppSettings.trackingDisabled)
            return;
        else {
            showCover();
        }
    }

    /**
     * The stop is posted only when playback had started, since before that no video view was
     * shown. The method always returns true.
     */
    protected boolean handleError(PlayerBackend adEventType2, JSONObject errorMsg) {
        Logger4.log(TAG, "onError, %s", errorMsg.toString());
        if (cardVisible && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onPlaybackStopped();
                    } catch (Exception ex) {
                        Logger4.logError(ex);
                    }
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
     * playTask runs synchronously on the caller's thread, not through mainHandler.
     */
    protected void startVideo() {
        Logger4.log(TAG, "play video");
        playTask.run();
    }

    /**
     * The source is paused rather than stopped so playTask can resume it later; restartPending
     * marks that case. Unless the video has reached its end, the cover shows the last decoded
     * frame so the still image matches where playback paused, falling back to the cover asset when
     * no frame exists or it was recycled.
     */
    protected void stopVideo() {
        Logger4.log(TAG, "stop video");
        if (policy != null && policy.isSource(adKey)) {
            policy.pauseSource(adKey);
            if (!pendingPlay && coverView != null && videoView != null)
            {
                // Keep the last shown frame as cover when it is still usable
                Bitmap current = videoView.getFrame();
                if (current == null || current.isRecycled()) {
                    loadImage(AdField.COVER, coverView);
                } else {
                    // UpdateMode.LATEST marks the cover as holding a video frame; releaseCover
                    // sets it back to NONE.
                    coverView.setTag(UpdateMode.LATEST);
                    coverView.setBackgroundDrawable(new BitmapDrawable(current));
                }
                showCover();
            }
        }
        if (tracker != null)
            tracker.notifyPause();
        restartPending = true;
        // Release-on-detach is turned back on in onPlaybackStarted.
        if (videoView != null)
            videoView.setReleaseOnDetach(false);
        onPlaybackStopped();
    }

    /**
     * The cover and the player controls are mutually exclusive; showVideoView is the exact
     * inverse.
     */
    protected void showCover() {
        ThreadUtils2.setVisibility(View.VISIBLE, coverView);
        ThreadUtils2.setVisibility(View.GONE, adCountView, soundToggle, equalizerView, countdownView2, soundToggleTag,
                progressView, topView, bottomView);
    }

    protected void showVideoView() {
        ThreadUtils2.setVisibility(View.GONE, coverView);
        ThreadUtils2.setVisibility(View.VISIBLE, adCountView, soundToggle, equalizerView, countdownView2, soundToggleTag,
                progressView, topView, bottomView);
    }

    /**
     * A card narrower than half the configured width shows only the dim overlay; for example, 300
     * px against 720 px gives 0.42, so the button stays hidden and in compact mode the overlay
     * itself takes the tap.
     */
    protected void showReplayButton() {
        if (((float) adView.getWidth()) / ((float) config.getWidth()) < 0.5f) {
            ThreadUtils2.setVisibility(View.VISIBLE, overlayView4);
        } else {
            ThreadUtils2.setVisibility(View.VISIBLE, overlayView4, watchAgainButton);
        }
    }

    protected void hideReplayButton() {
        ThreadUtils2.setVisibility(View.GONE, overlayView4, watchAgainButton);
    }

    /**
     * touchToggle true means muted: playTask passes volume 0 when it is set. The player is told
     * directly only when this key is the one playing; otherwise the flag is applied when playTask
     * next resumes or starts the source.
     */
    @Override
    public void onPlayReady() {
        touchToggle = true;
        if (equalizerView != null)
            equalizerView.setIdleFrames();
        if (soundToggle != null)
            soundToggle.setBackgroundDrawable(drawableProvider.getDrawable("stream_audio_off.png"));
        if (policy != null && policy.isPlayingSource(adKey)) {
            policy.setMuted(touchToggle);
            if (tracker != null)
                tracker.reportVolume();
        }
    }

    /**
     * The unmuting counterpart of onPlayReady: it clears touchToggle, shows active equalizer
     * frames and the audio-on icon, and reports the volume change only when this key is playing.
     */
    @Override
    public void onPlayStarted() {
        touchToggle = false;
        if (equalizerView != null)
            equalizerView.setActiveFrames();
        if (soundToggle != null)
            soundToggle.setBackgroundDrawable(drawableProvider.getDrawable("stream_audio_on.png"));
        if (policy != null && policy.isPlayingSource(adKey)) {
            policy.setMuted(touchToggle);
            if (tracker != null)
                tracker.reportVolumeChange();
        }
    }

    /**
     * Returns true while the card is muted.
     */
    @Override
    public boolean canShow() {
        return touchToggle;
    }

    /**
     * The container spans adWidth by the video image height, centred, with borderSize as top
     * margin; createCopyParams reuses the same box.
     */
    protected RelativeLayout.LayoutParams createVideoLayoutParams() {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(adWidth, getImageHeight(AdField.VIDEO));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlp.topMargin = borderSize;
        return rlp;
    }

    @Override
    protected RelativeLayout.LayoutParams createCopyParams() {
        return createVideoLayoutParams();
    }

    /**
     * The top margin adds half the height difference to the centring; a 400 px video and a 100 px
     * button give (400 - 100) / 2 = 150.
     */
    private RelativeLayout.LayoutParams createWatchAgainParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(config.getPx(LayoutDimension.WATCH_AGAIN_WIDTH), config.getPx(LayoutDimension.WATCH_AGAIN_HEIGHT));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.topMargin = (getImageHeight(AdField.VIDEO) - config.getPx(LayoutDimension.WATCH_AGAIN_HEIGHT)) / 2;
        return lp;
    }

    protected RelativeLayout.LayoutParams createVideoViewParams() {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(adWidth, getImageHeight(AdField.VIDEO));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return rlp;
    }

    /**
     * The container always gets anchorViewId so the cover can align to it. The texture view is set
     * up and added only in surface mode, so in the other mode an empty container is returned and
     * the view argument, which is then null, is not touched.
     */
    protected RelativeLayout wrapTextureView(SafeTextureView view) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(createVideoLayoutParams());
        layout.setId(anchorViewId);
        if (policy != null && policy.usesSurface()) {
            view.setId(200);
            view.setLayoutParams(createVideoViewParams());
            view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                    // The first texture update while this key plays sets frameRendered, which
                    // playCheckTask waits for before switching from the cover to the video.
                    if (!frameRendered && policy.isPlayingSource(adKey)) {
                        frameRendered = true;
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                // Clearing surfaceReady makes onResume wait for a new texture. Returning false
                // tells TextureView that releasing the SurfaceTexture is left to the listener.
                @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    frameRendered = false;
                    surfaceReady = false;
                    Logger4.debug(CardVideoPlayer.this + " onSurfaceTextureDestroyed ");
                    return false;
                }

                // Any older Surface is released first so only one wraps a texture at a time. A
                // play requested while there was no surface starts here.
                @Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    frameRendered = false;
                    Logger4.debug(CardVideoPlayer.this + " onSurfaceTextureAvailable");
                    if (surface != null) {
                        surface.release();
                    }
                    surface = new Surface(surfaceTexture);
                    surfaceReady = true;
                    if (playRequested) {
                        startVideo();
                    }
                }
            });
            view.setOnTouchListener(getOverlayTouchListener());
            layout.addView(view);
        }
        return layout;
    }

    /**
     * The SurfaceView gets the same id and params as the texture view. Its Surface comes from the
     * holder callbacks, which store it in the shared field and start playback if it was requested.
     */
    protected RelativeLayout wrapSurfaceView(SurfaceView view) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(createVideoLayoutParams());
        layout.setId(anchorViewId);
        view.setId(200);
        view.setLayoutParams(createVideoViewParams());
        
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                surface.release();
                surface = null;
                frameRendered = false;
                Logger4.debug(CardVideoPlayer.this + " surfaceDestroyed ");
            }

            @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // A SurfaceView has no per-frame callback, so frameRendered is set as soon as the
                // surface exists and playCheckTask does not wait for a frame.
                surface = surfaceHolder.getSurface();

                surfaceReady = true;
                frameRendered = true;
                Logger4.debug(CardVideoPlayer.this + " surfaceCreated");
                if (playRequested) {
                    startVideo();
                }
            }

            @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }
        };
        surfaceHolder = view.getHolder();
        // SURFACE_TYPE_PUSH_BUFFERS is deprecated in Android and set automatically on newer
        // versions.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(surfaceCallback);
        view.setOnTouchListener(getOverlayTouchListener());
        layout.addView(view);
        return layout;
    }

    // Resumes the existing player when possible, otherwise prepares a new one
    protected Runnable playTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (policy != null && (!policy.usesSurface() || surface != null)) {
                    // Resume path: the source still belongs to this key and stopVideo paused it.
                    // With a surface but no texture view, as on the SurfaceView path, the flag is
                    // cleared and a new source is started. If the view exists but is not yet
                    // available, the code falls through to a new source with the flag still set.
                    if (policy.isSource(adKey)) {
                        if (restartPending) {
                            if (policy.usesSurface() && videoView == null) {
                                restartPending = false;
                            } else if (!policy.usesSurface() || videoView.isAvailable()) {
                                policy.setMuted(touchToggle);
                                if (policy.usesSurface()) {
                                    policy.setSurface(surface);
                                }
                                policy.resumeSource(adKey);
                                restartPending = false;
                                // After a resume, retryPlay starts the play check so the video
                                // view is shown once playback runs again.
                                retryPlay();
                                if (tracker != null) {
                                    tracker.notifySeek();
                                }
                                return;
                            }
                        }
                    } else {
                        // The source for this key is gone, so a stale restart flag is cleared
                        // before starting fresh.
                        restartPending = false;
                    }
                    // A source still playing under this key is stopped before a new one is created
                    // for it.
                    if (policy.isPlayingSource(adKey)) {
                        policy.stopSource(adKey);
                    }
                    VideoAdItem video = (VideoAdItem) adData.getField(AdField.VIDEO);
                    // This callback runs on the main handler at the end of the video. It resets
                    // the position and reloads the cover. On a non-repeating card it records
                    // whether the player had not yet finished, marks pendingPlay, moves to a fresh
                    // key and pauses, which makes onPlaybackStopped show the cover and replay
                    // button. It then passes the final position to the tracker and cycles the
                    // progress tracker, restarting both when repeating, and expires the countdown.
                    ProgressCallback progressListener = new ProgressCallback() {
                        @Override public void onProgress(final int position) {
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            playPosition = 0;
                                            if (coverView != null) {
                                                frameRendered = false;
                                                if (!sizeLocked)
                                                    loadImage(AdField.COVER, coverView);
                                            }
                                            if (!isAutoRepeat()) {
                                                replayPending = !policy.isFinished();
                                                pendingPlay = true;
                                                // A new key detaches the card from the finished
                                                // source, so the next resume starts a new one from
                                                // position 0.
                                                adKey = buildTrackingKey(adType, adData);
                                                onPauseAd();
                                            }
                                            if (tracker != null) {
                                                tracker.onTick(position);
                                                if (isAutoRepeat())
                                                    tracker.notifyResume();
                                            }
                                            if (progressBar != null) {
                                                progressBar.onInvisible();
                                                if (isAutoRepeat())
                                                    progressBar.onVisible();
                                            }
                                            if (countdownView != null) {
                                                countdownView.expire();
                                            }
                                        } catch (Exception ex) {
                                            Logger4.logError(ex);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // The holder path pairs with the SurfaceView that createVideoContainer builds
                    // when tracking is disabled. Playback starts at playPosition, so a source that
                    // was lost mid-play restarts near its last reported position unless an
                    // off-screen or end event reset it to 0.
                    if (AppSettings.trackingDisabled) {
                        policy.playWithHolder(tracker, adKey, surfaceHolder, touchToggle ? 0.0f : 1.0f, buildVideoUrl(video), isAutoRepeat(), playPosition, preparedListener, errorListener, errorHandler, progressListener);
                    } else {
                        policy.playWithSurface(tracker, adKey, surface, touchToggle ? 0.0f : 1.0f, buildVideoUrl(video), isAutoRepeat(), playPosition, preparedListener, errorListener, errorHandler, progressListener);
                    }
                }
            } catch (Exception e) {
                Logger4.logError(e);
            }
        }
    };

    /**
     * Set only on the SurfaceView path; release removes the callback and clears it.
     */
    SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;

    /**
     * With tracking disabled a SurfaceView is used. Otherwise a texture view is created only in
     * surface mode, and wrapTextureView receives null in the other mode.
     */
    protected RelativeLayout createVideoContainer() {
        if (AppSettings.trackingDisabled) {
            surfaceView = new SurfaceView(context);
            return wrapSurfaceView(surfaceView);
        }
        if (policy.usesSurface()) {
            videoView = new SafeTextureView(context);
        }
        return wrapTextureView(videoView);
    }

    /**
     * The cover is pinned to the top of the video container through anchorViewId and centred
     * horizontally, so it covers the video area.
     */
    protected RelativeLayout.LayoutParams createCoverParams() {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(adWidth, getImageHeight(AdField.COVER));
        rlp.addRule(RelativeLayout.ALIGN_TOP, anchorViewId);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return rlp;
    }

    /**
     * Returns null when the ad has no cover field; every later use of coverView checks for null.
     * The white background fills the area before any image is applied.
     */
    protected ImageView createSizeRect() {
        if (!adData.hasField(AdField.COVER))
            return null;
        RelativeLayout.LayoutParams rlp = createCoverParams();

        ImageView coverImageView = new ImageView(context);

        coverImageView.setBackgroundColor(Color.WHITE);
        coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverImageView.setLayoutParams(rlp);
        loadImage(AdField.COVER, coverImageView);
        return coverImageView;
    }

    /**
     * Black at alpha 128 of 255 dims the last frame by about half. It starts hidden and takes no
     * clicks until compact mode enables it.
     */
    protected ImageView createOverlayView() {
        ImageView overlayView = new ImageView(context);
        overlayView.setBackgroundColor(Color.BLACK);
        overlayView.setLayoutParams(createFillParams());
        overlayView.getBackground().setAlpha(128);
        overlayView.setVisibility(View.GONE);
        overlayView.setEnabled(false);
        overlayView.setClickable(false);
        return overlayView;
    }

    /**
     * A click reports click-through. If the video ended before the player marked itself finished,
     * the card is unmuted first. The button is hidden before onResume because onResume returns
     * early while the button is visible.
     */
    protected ImageButton createWatchAgainButton() {
        ImageButton button = new ImageButton(context);
        button.setLayoutParams(createWatchAgainParams());
        button.setVisibility(View.GONE);
        button.setBackgroundDrawable(drawableProvider.getDrawable("btn_watch_again.png"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tracker != null)
                    tracker.notifyClickThrough();
                if (replayPending) {
                    replayPending = false;
                    onPlayStarted();
                }
                hideReplayButton();
                onResume();
            }
        });
        return button;
    }

    /**
     * The equalizer is pinned top-left using the margins and height of createEqualizerStyle, and
     * uses the shared default touch listener.
     */
    protected WaveContainer createEqualizer() {
        EndCardLayoutSpec equalizerSpec = createEqualizerStyle();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, equalizerSpec.getHeight());
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.topMargin = equalizerSpec.getVerticalMargin();
        rlp.leftMargin = equalizerSpec.getHorizontalMargin();
        WaveContainer equalizerContainer = WaveContainer.create(context, equalizerSpec, rlp, ScreenMode.NORMAL);
        equalizerContainer.setOnTouchListener(defaultTouchListener);
        return equalizerContainer;
    }

    /**
     * The starting icon follows the current mute state, so a card created muted shows the
     * audio-off image.
     */
    protected ScalableImageView createSoundToggleView() {
        int soundIconSize = config.getPx(LayoutDimension.CARD_VIDEO_HORN_SIZE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(soundIconSize, soundIconSize);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ScalableImageView soundToggleView = new ScalableImageView(context, soundIconSize, soundIconSize, ScreenMode.NORMAL);
        soundToggleView.setLayoutParams(rlp);
        soundToggleView.setBackgroundDrawable(drawableProvider.getDrawable(touchToggle ? "stream_audio_off.png" : "stream_audio_on.png"));
        soundToggleView.setOnTouchListener(defaultTouchListener);
        return soundToggleView;
    }

    /**
     * The countdown starts from videoPosition when it is positive, else from the video field's
     * duration, else 0. With a video available it sits at the top left, shorter and without a top
     * margin when placed beside the speaker; without one it sits at the top right, aligned right.
     */
    protected CountdownView createCountdownView() {
        int duration = adData.hasField(AdField.VIDEO) ? ((VideoAdItem) adData.getField(AdField.VIDEO)).getDuration2() : 0;
        CountdownView countdown = new CountdownView(context,
                (videoPosition > 0L) ? (int) videoPosition : duration,
                config.getPx(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
        if (isVideoAvailable()) {
            countdown.setAlign(Paint.Align.LEFT);
            int heightCountdown = config.getPx(LayoutDimension.STREAM_AUDIO_WAVE_HEIGHT);
            if (countdownAtTop && !hideSpeaker)
                heightCountdown = config.getPx(LayoutDimension.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    config.getPx(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
                    heightCountdown);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (!countdownAtTop || hideSpeaker)
                params.topMargin = config.getPx(LayoutDimension.CARD_V_COUNTDOWN_T_MG);
            if (hideSpeaker)
                params.leftMargin = config.getPx(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
            else
                params.leftMargin = config.getPx(LayoutDimension.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
            countdown.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    config.getPx(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
                    config.getPx(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = config.getPx(LayoutDimension.CARD_V_COUNTDOWN_T_MG);
            params.rightMargin = config.getPx(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
            countdown.setLayoutParams(params);
            countdown.setAlign(Paint.Align.RIGHT);
        }
        return countdown;
    }

    /**
     * After a successful base start each timed component receives onStart.
     */
    @Override
    public boolean onStart() {
        if (super.onStart()) {
            if (dismissEvents != null) {
                if (dismissEvents.size() > 0) {
                    for (TimedAdListener listener : dismissEvents) {
                        listener.onStart();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * After a successful base stop each component is reset rather than stopped, unlike
     * onPlaybackStopped.
     */
    @Override
    public boolean onStop() {
        if (super.onStop()) {
            if (dismissEvents != null) {
                if (dismissEvents.size() > 0) {
                    for (TimedAdListener listener : dismissEvents) {
                        listener.onReset();
                    }
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Created only by addSoundToggle, so it stays null when no video is available.
     */
    protected ScalableImageView soundToggleTag = null;
    protected ImageView overlayView4 = null;
    protected Surface surface = null;
    protected WaveContainer equalizerView = null;
    private SurfaceView surfaceView = null;
    protected SafeTextureView videoView = null;
    protected ScalableImageView soundToggle = null;
    /**
     * True between onPlaybackStarted and onPlaybackStopped; handleError posts a stop only while it
     * is set.
     */
    protected boolean cardVisible = false;
    protected TimedAdListener cardComponent = null;
    /**
     * playRequested records that the card wants playback and is cleared by onPauseAd. pendingPlay
     * marks a non-repeating video that reached its end and is cleared by onResume.
     */
    protected boolean surfaceReady = false, playRequested = false, pendingPlay = false, playbackFlag = false;
    /**
     * durationLoaded makes playCheckTask read the duration once more from the player after it was
     * taken from the ad data. replayPending records that the video ended before the player
     * reported itself finished, and frameRendered gates the switch from cover to video.
     */
    boolean durationLoaded = false, replayPending = false, frameRendered = false;
    protected CountdownView countdownView2 = null;
    protected String videoUrl = null;
    protected AutoHideTextView progressView = null;
    protected VideoProgressTracker2 progressBar = null;
    protected ImageView coverView = null;
    protected ImageButton watchAgainButton = null;
    /**
     * Posted by onResume when the surface is missing; it only logs and changes no state.
     */
    private Runnable videoWarningTask = new Runnable() {
        @Override
        public void run() {
            if (!surfaceReady) {
                Logger4.log(TAG, "Video can not play. Maybe hardware acceleration does not enable.");
            }
        }
    };

    /**
     * Every width-dependent child gets new layout params because adWidth and the image heights
     * follow the measured width. The SurfaceView and texture branches mirror the choice made in
     * createVideoContainer.
     */
    @Override
    protected void onWidthMeasured(int width) {
        super.onWidthMeasured(width);
        if (countdownView2 != null) {
            countdownView2.setScaled(isFullscreen);
        }
        if (videoContainer != null) {
            videoContainer.setLayoutParams(createVideoLayoutParams());
        }
        if (AppSettings.trackingDisabled && surfaceView != null) {
            surfaceView.setLayoutParams(createVideoViewParams());
        } else {
            if (videoView != null)
                videoView.setLayoutParams(createVideoViewParams());
        }
        if (coverView != null)
            coverView.setLayoutParams(createCoverParams());
        if (overlayView4 != null) {
            overlayView4.setLayoutParams(createFillParams());
        }
        if (watchAgainButton != null) {
            watchAgainButton.setLayoutParams(createWatchAgainParams());
        }
        updateCompactMode(width);
    }

    /**
     * Compact mode hides the controls and turns the dim overlay into the replay tap target, which
     * also unmutes if needed before resuming. Leaving compact mode restores the controls and
     * reshows the watch-again button only when the overlay is visible, meaning the replay screen
     * is up.
     */
    @Override
    protected void updateCompactMode(int parentWidth) {
        super.updateCompactMode(parentWidth);
        if (isCompact) {
            ThreadUtils2.setVisibility(View.GONE, equalizerView, countdownView2, soundToggleTag, soundToggle, progressView, watchAgainButton);
            if (overlayView4 != null) {
                overlayView4.setEnabled(true);
                overlayView4.setClickable(true);
                overlayView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tracker != null)
                            tracker.notifyClickThrough();
                        if (replayPending) {
                            replayPending = false;
                            onPlayStarted();
                        }
                        onResume();
                    }
                });
            }
        } else {
            ThreadUtils2.setVisibility(View.VISIBLE, equalizerView, countdownView2, soundToggleTag, progressView, soundToggle);
            if (overlayView4 != null) {
                overlayView4.setEnabled(false);
                overlayView4.setClickable(false);
                overlayView4.setOnClickListener(null);
                if (overlayView4.getVisibility() == View.VISIBLE && watchAgainButton != null) {
                    watchAgainButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns the stored play position, which progressTask updates and several events reset to 0.
     */
    @Override
    public int getSizingMode() {
        return playPosition;
    }

    /**
     * Bar sizes, margins and images come from config and drawableProvider on each call. Four bars
     * overlap three times, so a bar width of 10 and an overlap of 2 give a total width of 4 * 10 -
     * 3 * 2 = 34.
     */
    private EndCardLayoutSpec createEqualizerStyle() {
        return new EndCardLayoutSpec() {
            @Override
            public int getTotalWidth() {
                return getWidth() * 4 - getOverlap() * 3;
            }

            @Override
            public int getHeight() {
                return config.getPx(LayoutDimension.STREAM_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getHorizontalMargin() {
                return config.getPx(LayoutDimension.STREAM_AUDIO_WAVE_MARGIN_LEFT);
            }

            @Override
            public int getVerticalMargin() {
                return config.getPx(LayoutDimension.STREAM_AUDIO_WAVE_MARGIN_TOP);
            }

            @Override
            public int getMinOffset() {
                return config.getPx(LayoutDimension.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
            }

            @Override
            public int getMaxBarHeight() {
                return config.getPx(LayoutDimension.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
            }

            @Override
            public int getWidth() {
                return config.getPx(LayoutDimension.STREAM_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getTopHeight() {
                return config.getPx(LayoutDimension.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
            }

            @Override
            public int getOverlap() {
                return config.getPx(LayoutDimension.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
            }

            @Override
            public Drawable getTopDrawable() {
                return drawableProvider.getDrawable("stream_eq_shadow_top.png");
            }

            @Override
            public Drawable getBottomDrawable() {
                return drawableProvider.getDrawable("stream_eq_shadow_bottom.png");
            }

            @Override
            public Drawable getActiveMiddleDrawable() {
                return drawableProvider.getDrawable("stream_eq_on.png");
            }

            @Override
            public Drawable getIdleMiddleDrawable() {
                return drawableProvider.getDrawable("stream_eq_off.png");
            }
        };
    }

    /**
     * -1 means the duration is not known yet. The first call reads it from the video field and
     * sets durationLoaded, so playCheckTask replaces it once with the player's own duration.
     */
    @Override
    public int getVideoDuration() {
        if (duration == -1 && adData.hasField(AdField.VIDEO)) {
            duration = ((VideoAdItem) adData.getField(AdField.VIDEO)).getDuration2();
            durationLoaded = true;
        }
        return duration;
    }

    @Override
    public View.OnTouchListener getOverlayTouchListener() {
        return defaultTouchListener;
    }


    // Polls until playback runs and, with a surface, the first frame has been drawn
    Runnable playCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (policy != null && mainHandler != null && playRequested) {
                    if (!policy.isSource(adKey)) {
                        onPauseAd();
                    } else {
                        if (policy.isPlayingSource(adKey)) {
                            if (duration == -1 || durationLoaded) {
                                durationLoaded = false;
                                int newDuration = policy.getDuration();
                                if (newDuration > 0) {
                                    duration = newDuration;
                                    if (countdownView2 != null) {
                                        if (videoPosition > 0l)
                                            countdownView2.setDuration((int) videoPosition);
                                        else
                                            countdownView2.setDuration(duration);
                                    }
                                    if (progressBar != null) {
                                        progressBar.setImpressionTime(duration);
                                    }
                                }
                            }
                            if (!policy.usesSurface() || frameRendered) {
                                onPlaybackStarted();
                                return;
                            }
                        }
                        mainHandler.postDelayed(playCheckTask, 33L);
                    }
                }
            } catch (Exception ex) {
                Logger4.logError(ex);
            }
        }
    };


    /**
     * The prepared callback may arrive off the main thread, so the play check is posted to
     * mainHandler.
     */
    OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override public void onPrepared(PlayerBackend msg) {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        try {
                            retryPlay();
                        } catch (Exception ex) {
                            Logger4.logError(ex);
                        }
                    }
                });
            }
        }
    };

    /**
     * Errors are routed to handleError, which subclasses can override.
     */
    OnErrorListener errorHandler = new OnErrorListener() {
        @Override public boolean onError(PlayerBackend msg, JSONObject args) {
            return handleError(msg, args);
        }
    };

    /**
     * Completion is posted to the main handler and ends in onVideoEnded, which stops playback the
     * same way as any other stop.
     */
    OnCompleteListener errorListener = new OnCompleteListener() {
        @Override public void onComplete(PlayerBackend eventType2) {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onVideoEnded(eventType2);
                        } catch (Exception ex) {
                            Logger4.logError(ex);
                        }
                    }
                });
            }
        }
    };

    // Reports the play position to the timed components while the player exists
    protected Runnable progressTask = new Runnable() {
        // Repeats every 15 ms while this key owns the player. The tracker's progress timer is
        // started once playback runs, the tracker is not already polling and the player has not
        // finished. Losing the source pauses the card, which also stops this loop.
        @Override
        public void run() {
            try {
                if (policy != null && policy.isSource(adKey)) {
                    updatePlayPosition();
                    if (tracker != null && policy.isPlayingSource(adKey) && !tracker.progressPolling && !policy.isFinished()) {
                        tracker.startProgressTimer();
                    }
                    for (TimedAdListener listener : dismissEvents)
                        listener.onTick(playPosition);
                    if (mainHandler != null) {
                        mainHandler.postDelayed(progressTask, 15L);
                    }
                } else {
                    onPauseAd();
                }
            } catch (Exception ex) {
                Logger4.logError(ex);
            }
        }
    };

    /**
     * Only positions from 0 up to duration are accepted; with duration 15000 a reported 15020 is
     * ignored, and while duration is still -1 nothing is accepted.
     */
    private void updatePlayPosition() {
        if (policy != null && policy.isPlayingSource(adKey)) {
            int newPosition = policy.getCurrentPosition();
            if (newPosition >= 0 && newPosition <= duration) {
                playPosition = newPosition;
            }
        }
    }

    /**
     * Runs only when a texture view exists. The drawable's callback is cleared before it is
     * removed so it no longer refers to the cover view, and the video view's captured frame is
     * freed.
     */
    protected void releaseCover() {
        if (coverView != null && videoView != null) {
            Drawable coverDrawable = coverView.getBackground();
            if (coverDrawable != null) {
                coverDrawable.setCallback(null);
            }
            coverView.setBackgroundDrawable(null);
            coverView.setTag(UpdateMode.NONE);
            videoView.releaseFrame();
        }
    }

    /**
     * Null entries are skipped; duplicates are not checked, so the same component passed twice
     * would be ticked twice.
     */
    protected void addComponents(TimedAdListener[] views) {
        for (TimedAdListener view : views) {
            if (view != null) {
                dismissEvents.add(view);
            }
        }
    }

    /**
     * Decides whether the countdown sits beside the speaker at the top or below it with the usual
     * top margin.
     */
    protected boolean countdownAtTop = true;

    /**
     * Set by stopVideo after a pause so playTask resumes the existing source instead of creating a
     * new one.
     */
    boolean restartPending = false;

    protected RelativeLayout videoContainer = null;
    /**
     * Start position for a new source and the value passed to every timed component each tick.
     */
    protected int playPosition = 0;
    /**
     * -1 until a duration is known from the ad data or the player.
     */
    protected int duration = -1;
    /**
     * Repeating is on by default; the constructor, applyOptions and setAutoRepeat can change it.
     */
    protected boolean autoRepeat = true;
}
