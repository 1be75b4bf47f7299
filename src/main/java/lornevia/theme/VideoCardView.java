package lornevia.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base of the SDK's full-screen video cards (splash video, video end cards, VPAID splash). It
 * plays the VIDEO asset through the shared VideoPlayer into its video view, feeds the playback
 * position to the tracker and the timed views, and has a skip button (a countdown ring that turns
 * into a skip control), a close button, a sound toggle, an end card (ENDCARD1) shown when the
 * video ends, and a replay button. Subclasses create and add the views in bindViewableView and
 * then call onViewsAdded, which adds whatever they left out.
 */
public class VideoCardView extends AdView2 {
    /** How often the playback position is read while playing. */
    private static final long TICK_MILLIS = 100L;
    /** The skip button turns into a skip control after this long (or at the video's end). */
    private static final long SKIP_AFTER_MILLIS = 5000L;

    protected ScreenSizeConfig dimensions;
    protected ScreenLayout dimensions2;
    protected ScreenScaler adDimensions;
    protected LayoutScaler portraitScaler;
    protected ScreenLayout landscapeScaler;

    protected View videoView = null;
    protected View anchorView = null;
    protected View progressValue = null;
    protected View placeholderView = null;
    protected ScalableImageView endCard = null;
    protected ScalableImageView closeButton = null;
    protected ScalableImageView overlayButton = null;
    protected AutoHideTextView badgeView = null;
    protected CountdownCircleView skipButton = null;
    protected CountdownCircleView countdownView = null;
    protected CountdownView countdownText = null;
    protected ImageButton replayButton = null;
    protected CountdownCallback countdownListener = null;

    protected boolean countdownEnabled = true;
    protected boolean replayRequested = false;
    protected boolean replayPending = false;
    protected boolean endCardReady = false;
    protected boolean finished = false;
    protected boolean muted = true;
    protected int playPosition = 0;

    private Surface surface = null;
    private boolean playRequested = false;

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (policy == null || mainHandler == null || !policy.isSource(adKey)) {
                return;
            }
            int position = policy.getCurrentPosition();
            if (position > playPosition) {
                playPosition = position;
            }
            for (TimedAdListener listener : dismissEvents) {
                listener.onTick(playPosition);
            }
            mainHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    public VideoCardView(Context context, ViewType viewType, AdData2 adData, AdEventSink eventSink) {
        super(context, viewType, adData, eventSink);
        this.dimensions = this.config;
        this.dimensions2 = ScreenLayout.getInstance(this.context);
        this.adDimensions = ScreenScaler.getInstance(this.context);
        // The layout sizes are kept long side first; the portrait scaler turns them.
        this.landscapeScaler = this.dimensions2;
        this.portraitScaler = new LayoutScaler();
        this.portraitScaler.width = this.dimensions2.getHeight();
        this.portraitScaler.height = this.dimensions2.getWidth();
        this.dismissEvents = new ArrayList<TimedAdListener>();
        this.silentStart = true;
    }

    // ---- sizes ----------------------------------------------------------------------------

    /** The card fills the screen. */
    @Override
    protected int getContentWidth() {
        return this.config.getWidth();
    }

    @Override
    protected int getContentHeight() {
        return this.config.getHeight();
    }

    protected int getScaledWidth() {
        return getContentWidth();
    }

    protected int getScaledHeight() {
        return getContentHeight();
    }

    @Override
    public int getLayoutId() {
        return getContentWidth();
    }

    @Override
    public int getLayoutRes() {
        return getContentHeight();
    }

    protected RelativeLayout.LayoutParams createVideoLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getScaledWidth(), getScaledHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    /** Where the end card image goes; null means this card has no end card image. */
    protected RelativeLayout.LayoutParams createEndLayoutParams() {
        return createVideoLayoutParams();
    }

    protected RelativeLayout.LayoutParams createReplayLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                this.dimensions2.getPx(LayoutDimension2.REPLAY_WIDTH), this.dimensions2.getPx(LayoutDimension2.REPLAY_HEIGHT));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    // ---- hooks ----------------------------------------------------------------------------

    /** With an engage overlay the countdown waits while the end card is hidden. */
    protected boolean hasEngageOverlay() {
        return false;
    }

    protected boolean isInteractive() {
        return true;
    }

    /** Whether the close button appears only once the video has ended. */
    protected boolean hasDelayedClose() {
        return true;
    }

    protected View.OnClickListener createClickListener() {
        return this.clickListener;
    }

    /** The video file (in the asset folder) or, for a VPAID card, the page's video url. */
    protected String getVideoUrl(VideoAdItem video) {
        return SdkStorage.getInstance(this.context).getCacheDir() + video.getFileName();
    }

    @Override
    public View getContainerView() {
        return getWebView() != null ? getWebView() : this.adView;
    }

    /** The VPAID page's WebView; null for a native video. */
    public View getWebView() {
        return null;
    }

    // ---- views ----------------------------------------------------------------------------

    /**
     * The video view, given the anchor id: a TextureView the native player draws into. VPAID
     * cards put their page here instead.
     */
    protected View createTouchableView(int width, int height) {
        RelativeLayout container = new RelativeLayout(this.context);
        container.setLayoutParams(createVideoLayoutParams());
        container.setBackgroundColor(Color.BLACK);
        container.setId(anchorViewId);
        TextureView texture = new TextureView(this.context);
        texture.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
                surface = new Surface(texture);
                policy.setSurface(surface);
                if (playRequested) {
                    startPlayback();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        texture.setOnTouchListener(this.defaultTouchListener);
        container.addView(texture);
        return container;
    }

    protected ScalableImageView createImageView() {
        RelativeLayout.LayoutParams params = createEndLayoutParams();
        if (params == null) {
            params = createVideoLayoutParams();
        }
        ScalableImageView view = createScalableView(params.width, params.height, params, ScreenMode.FULL_SCREEN);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    /** A square button of the given size in the top-left corner, with the given id. */
    protected ScalableImageView createButtonView(int width, int height, int secondaryMargin, int mainMargin, int viewId) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = mainMargin;
        params.leftMargin = secondaryMargin;
        ScalableImageView button = createScalableView(width, height, params, ScreenMode.FULL_SCREEN);
        button.setId(viewId);
        return button;
    }

    protected EndCardLayoutSpec createLeftEndCardSpec() {
        return new WaveSpec(false);
    }

    protected EndCardLayoutSpec createRightEndCardSpec() {
        return new WaveSpec(true);
    }

    /** The sound equalizer shown while the video plays with sound. */
    protected WaveContainer createEngageView() {
        EndCardLayoutSpec spec = createLeftEndCardSpec();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, spec.getHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = spec.getVerticalMargin();
        params.leftMargin = spec.getHorizontalMargin();
        return WaveContainer.create(this.context, spec, params, ScreenMode.FULL_SCREEN);
    }

    protected ScalableImageView createWifiTag(int srcWidth, int srcHeight, int maxWidth, int maxHeight, int marginHoriz) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(srcWidth, srcHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = maxHeight;
        params.rightMargin = marginHoriz;
        ScalableImageView tag = createScalableView(srcWidth, srcHeight, params, ScreenMode.FULL_SCREEN);
        tag.setBackgroundDrawable(this.drawableProvider.getDrawable("wifi_tag.png"));
        return tag;
    }

    private CountdownCircleView createCountdownRing(long millis) {
        int size = this.config.getDimension(LayoutDimension.SKIPPABLE_SIZE);
        int margin = this.config.getDimension(LayoutDimension.SKIPPABLE_MARGIN);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = margin;
        params.rightMargin = margin;
        CountdownCircleView ring = new CountdownCircleView(this.context, size, millis);
        ring.setLayoutParams(params);
        return ring;
    }

    @Override
    public void bindViewableView(ViewableRelativeLayout container) {
        super.bindViewableView(container);
        container.setBackgroundColor(Color.BLACK);
        this.countdownEnabled = !this.hideCountdown;
        loadConfig(MediaType2.VIDEO);

        this.videoView = createTouchableView(getScaledWidth(), getScaledHeight());
        this.anchorView = this.videoView;

        if (createEndLayoutParams() != null && this.adData.hasField(AdField.ENDCARD1)) {
            this.endCard = createImageView();
            loadImage(AdField.ENDCARD1, this.endCard);
            this.endCard.setOnClickListener(createClickListener());
            this.endCard.setVisibility(View.GONE);
        }

        int buttonSize = this.config.getDimension(LayoutDimension.SKIPPABLE_SIZE);
        int margin = this.config.getDimension(LayoutDimension.SKIPPABLE_MARGIN);
        this.closeButton = createButtonView(buttonSize, buttonSize, margin, margin, closeViewId);
        ((RelativeLayout.LayoutParams) this.closeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        ((RelativeLayout.LayoutParams) this.closeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.closeButton.setBackgroundDrawable(this.drawableProvider.getDrawable("btn_skip_nm.png"));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (hasDelayedClose()) {
            this.closeButton.setVisibility(View.GONE);
        }

        if (!this.hideSpeaker) {
            this.overlayButton = createButtonView(buttonSize, buttonSize, margin, margin, mediaViewId);
            this.overlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // as TouchStateListener does: onHidden reports the unmute, onShown the mute
                    if (canShow()) {
                        onHidden();
                        onPlayStarted();
                    } else {
                        onShown();
                        onPlayReady();
                    }
                }
            });
            showSoundState();
        }

        if (!this.hideAdIcon) {
            this.badgeView = new AutoHideTextView(this.context);
            this.badgeView.setText("Ad");
            this.badgeView.setTextColor(Color.WHITE);
            this.badgeView.setShadowLayer(1.5f, -1.0f, 1.0f, Color.BLACK);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = margin;
            params.bottomMargin = margin;
            this.badgeView.setLayoutParams(params);
            this.dismissEvents.add(this.badgeView);
        }

        VideoAdItem video = (VideoAdItem) this.adData.getAsset(AdField.VIDEO);
        long duration = video != null ? video.getDuration2() : 0;
        this.countdownView = createCountdownRing(duration);
        this.countdownView.setVisibility(this.countdownEnabled ? View.VISIBLE : View.GONE);
        if (!this.hideSkipButton) {
            this.skipButton = createCountdownRing(this.dismissTime > 0 ? this.dismissTime : SKIP_AFTER_MILLIS);
            this.skipButton.setListener(new CountdownCallback() {
                @Override
                public void onTap() {
                    skip();
                }

                @Override
                public void onFinish() {
                }
            });
        }
        this.dismissEvents.add(this.tracker);
    }

    /**
     * Adds the base views a subclass did not add (the controls stay on top) and starts them
     * hidden where they wait for playback.
     */
    protected void onViewsAdded() {
        ThreadUtils2.addViews(this.adView, this.videoView, this.endCard, this.overlayButton, this.badgeView,
                this.countdownView, this.skipButton, this.closeButton);
        bringControlsToFront();
    }

    private void bringControlsToFront() {
        if (this.adView != null) {
            ThreadUtils2.bringToFront(this.adView, this.overlayButton, this.badgeView, this.countdownView,
                    this.countdownText, this.skipButton, this.closeButton, this.replayButton);
        }
    }

    // ---- playback -------------------------------------------------------------------------

    @Override
    public boolean onResume() {
        if (!super.onResume()) {
            return false;
        }
        if (!this.finished) {
            this.playRequested = true;
            startPlayback();
        }
        return true;
    }

    @Override
    public boolean onPauseAd() {
        if (!super.onPauseAd()) {
            return false;
        }
        this.playRequested = false;
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacks(this.tickTask);
        }
        if (this.policy != null && this.policy.isSource(this.adKey)) {
            this.policy.pauseSource(this.adKey);
            this.tracker.notifyPause();
        }
        if (this.countdownView != null) {
            this.countdownView.pause();
        }
        if (this.skipButton != null) {
            this.skipButton.pause();
        }
        return true;
    }

    /**
     * Resumes the paused video, or prepares it through the shared player. A native video waits for
     * its surface; a VPAID page needs none.
     */
    protected void startPlayback() {
        if (this.policy == null || this.mainHandler == null) {
            return;
        }
        bringControlsToFront();
        if (this.policy.isSource(this.adKey)) {
            this.policy.resumeSource(this.adKey);
            onPlaybackStarted();
            return;
        }
        if (this.policy.usesSurface() && this.surface == null) {
            return;
        }
        VideoAdItem video = (VideoAdItem) this.adData.getAsset(AdField.VIDEO);
        if (video == null) {
            return;
        }
        this.policy.playWithSurface(this.tracker, this.adKey, this.surface, this.muted ? 0.0f : 1.0f, getVideoUrl(video),
                false, this.playPosition,
                new OnPreparedListener() {
                    @Override
                    public void onPrepared(PlayerBackend player) {
                        onReady();
                    }
                },
                new OnCompleteListener() {
                    @Override
                    public void onComplete(PlayerBackend player) {
                        onVideoFinished();
                    }
                },
                new OnErrorListener() {
                    @Override
                    public boolean onError(PlayerBackend player, JSONObject data) {
                        return handleError(player, data);
                    }
                },
                null);
    }

    /** The player is prepared and playing. */
    protected void onReady() {
        onPlaybackStarted();
    }

    private void onPlaybackStarted() {
        this.tracker.notifyResume();
        if (this.countdownView != null) {
            this.countdownView.start();
        }
        if (this.skipButton != null) {
            this.skipButton.start();
        }
        startCountdown();
        if (this.adListener != null) {
            // the sink's members that the controllers read as START and video start
            this.adListener.onAdPause();
            this.adListener.onAdEnded();
        }
        this.mainHandler.removeCallbacks(this.tickTask);
        this.mainHandler.post(this.tickTask);
    }

    /** Starts the countdown text (when there is one) from the current position. */
    protected void startCountdown() {
        if (this.countdownText != null) {
            this.countdownText.onStart();
            if (!this.dismissEvents.contains(this.countdownText)) {
                this.dismissEvents.add(this.countdownText);
            }
        }
    }

    /**
     * The video reached its end: the tracker reports completion, the end card shows when there
     * is one, the close button appears and a replay is offered.
     */
    protected void onVideoFinished() {
        if (this.finished) {
            return;
        }
        this.finished = true;
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacks(this.tickTask);
        }
        if (this.policy != null) {
            int duration = this.policy.getDuration();
            if (duration > this.playPosition) {
                this.playPosition = duration;
            }
        }
        for (TimedAdListener listener : this.dismissEvents) {
            listener.onTick(this.playPosition);
        }
        this.tracker.setCompleted(true);
        this.tracker.reportDuration(this.playPosition);
        if (this.adListener != null) {
            // read by the controllers as COMPLETE, video end and reward
            this.adListener.onAdUnmute();
            this.adListener.onAdRefresh();
            this.adListener.onAdBufferStart();
        }
        if (this.skipButton != null) {
            this.skipButton.setVisibility(View.GONE);
        }
        this.endCardReady = true;
        if (canShowEndCard()) {
            onEndCardShown();
        }
        ThreadUtils2.setVisibility(View.VISIBLE, this.closeButton);
        this.replayPending = true;
        showReplay();
    }

    protected boolean isFinished() {
        return this.finished;
    }

    /**
     * An error from the player ends playback the same way as the video's end; the tracker gets
     * the error's data.
     */
    protected boolean handleError(PlayerBackend player, JSONObject data) {
        this.tracker.reportAdError(data != null ? data.toString() : "");
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onVideoFinished();
                }
            });
        }
        return true;
    }

    // ---- end card, overlays, replay -----------------------------------------------------------

    protected boolean canShowEndCard() {
        return this.endCardReady;
    }

    protected void onEndCardShown() {
        ThreadUtils2.setVisibility(View.VISIBLE, this.endCard);
        ThreadUtils2.setVisibility(View.GONE, this.videoView);
    }

    protected void onEndCardHidden() {
        ThreadUtils2.setVisibility(View.GONE, this.endCard);
        ThreadUtils2.setVisibility(View.VISIBLE, this.videoView);
    }

    protected void showOverlays() {
        ThreadUtils2.setVisibility(View.VISIBLE, this.overlayButton, this.badgeView);
    }

    protected void hideOverlays() {
        ThreadUtils2.setVisibility(View.GONE, this.overlayButton, this.badgeView);
    }

    /** Shows the watch-again button; tapping it plays the video again from the start. */
    protected void showReplay() {
        if (this.replayButton == null && this.adView != null) {
            this.replayButton = new ImageButton(this.context);
            this.replayButton.setLayoutParams(createReplayLayoutParams());
            this.replayButton.setScaleType(ImageView.ScaleType.FIT_XY);
            Drawable image = this.drawableProvider.getDrawable("btn_watch_again.png");
            this.replayButton.setBackgroundDrawable(image);
            this.replayButton.setContentDescription("Watch again");
            this.replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replay();
                }
            });
            this.adView.addView(this.replayButton);
        }
        ThreadUtils2.setVisibility(View.VISIBLE, this.replayButton);
    }

    protected void replay() {
        this.replayPending = false;
        this.finished = false;
        this.endCardReady = false;
        this.playPosition = 0;
        ThreadUtils2.setVisibility(View.GONE, this.replayButton);
        if (hasDelayedClose()) {
            ThreadUtils2.setVisibility(View.GONE, this.closeButton);
        }
        onEndCardHidden();
        if (this.countdownView != null) {
            this.countdownView.restart(((VideoAdItem) this.adData.getAsset(AdField.VIDEO)).getDuration2());
        }
        this.tracker.setCompleted(false);
        if (this.policy != null && this.policy.isSource(this.adKey)) {
            this.policy.stopSource(this.adKey);
        }
        this.playRequested = true;
        startPlayback();
    }

    // ---- sound, skip, close -----------------------------------------------------------------

    @Override
    public boolean canShow() {
        return this.muted;
    }

    @Override
    public void onPlayReady() {
        this.muted = true;
        if (this.policy != null && this.policy.isSource(this.adKey)) {
            this.policy.setMuted(true);
            this.tracker.reportVolume();
        }
        showSoundState();
    }

    @Override
    public void onPlayStarted() {
        this.muted = false;
        if (this.policy != null && this.policy.isSource(this.adKey)) {
            this.policy.setMuted(false);
            this.tracker.reportVolumeChange();
        }
        showSoundState();
    }

    private void showSoundState() {
        if (this.overlayButton != null) {
            this.overlayButton.setBackgroundDrawable(this.drawableProvider.getDrawable(this.muted ? "stream_audio_off.png" : "stream_audio_on.png"));
            this.overlayButton.setContentDescription(this.muted ? "Sound off" : "Sound on");
        }
    }

    /** The skip button was tapped once it had counted down. */
    protected void skip() {
        if (this.adListener != null) {
            this.adListener.onAdStarted(); // read by the controllers as SKIP
        }
        close();
    }

    /** Stops the video and leaves the ad. */
    protected void close() {
        onPauseAd();
        if (this.adListener != null) {
            this.adListener.onAdClose();
        }
        goBack();
    }

    @Override
    public boolean isClosed() {
        return this.context == null;
    }

    @Override
    public void release() {
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacks(this.tickTask);
        }
        if (this.policy != null && this.policy.isSource(this.adKey)) {
            this.policy.stopSource(this.adKey);
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        super.release();
    }

    /** The equalizer geometry from the splash audio-wave sizes; right-hand specs swap margins. */
    private class WaveSpec implements EndCardLayoutSpec {
        private final boolean right;

        WaveSpec(boolean right) {
            this.right = right;
        }

        @Override
        public int getWidth() {
            return config.getDimension(LayoutDimension.SPLASH_AUDIO_LONG_BAR_WIDTH);
        }

        @Override
        public int getHeight() {
            return config.getDimension(LayoutDimension.SPLASH_AUDIO_WAVE_HEIGHT);
        }

        @Override
        public int getTopHeight() {
            return config.getDimension(LayoutDimension.SPLASH_AUDIO_LONG_BAR_SHADOW_SIZE);
        }

        @Override
        public int getMinOffset() {
            return config.getDimension(LayoutDimension.SPLASH_AUDIO_LONG_BAR_MIN_HEIGHT);
        }

        @Override
        public int getOverlap() {
            return config.getDimension(LayoutDimension.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
        }

        @Override
        public int getHorizontalMargin() {
            return config.getDimension(right ? LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_TOP : LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_LEFT);
        }

        @Override
        public int getVerticalMargin() {
            return config.getDimension(right ? LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_LEFT : LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_TOP);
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
    }
}
