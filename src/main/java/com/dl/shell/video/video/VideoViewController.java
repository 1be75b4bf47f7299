/*
 * Wraps a VideoView with a cover image, a play/pause button, a mute button and a seek bar, and
 * drives them from ad data set by the host. The video type selects which video and cover URLs are
 * taken from the ad data. play() mutes, starts the video view and loads the cover, and callbacks
 * from the video view keep the seek bar and buttons in step. Muting changes the device's music
 * volume: a volume-change receiver is registered only while muted, and a broadcast receiver mutes
 * on request. Each release of the player, whether on completion, on detach or when the window
 * hides, resets the controls to the cover.
 */
package com.dl.shell.video.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dl.shell.common.download.AdData;

import lornevia.theme.Logger;
import lornevia.theme.SceneryDrawableRes;
import lornevia.theme.ViewIds;
import lornevia.theme.LayoutIds;
import lornevia.theme.VolumeChangeReceiver;
import lornevia.theme.BroadcastSender;
import lornevia.theme.ImageLoadListener;
import lornevia.theme.ImageLoaderProvider;
import lornevia.theme.MediaPreparedListener;
import lornevia.theme.MediaCompletionListener;
import lornevia.theme.ProgressListener;
import lornevia.theme.StartListener;
import lornevia.theme.StopListener;

/**
 * Provides controls to the VideoView.
 */
public class VideoViewController extends FrameLayout {

    /** 视频缩放方式 */
    private int      scaleType     = 1;

    /**
     * Built in code in findViews rather than inflated, and added to the layout's video container.
     */
    private VideoView   videoView;
    ImageView      coverImage;
    ImageView      playButton;
    SeekBar        progressBar;
    View           muteButton;

    private AdData    adData;

    private VolumeChangeReceiver volumeReceiver;
    /**
     * Set when videoView.play() returns false, so the surface-created callback can try again.
     */
    boolean playFailed = false;

    private boolean volumeReceiverRegistered = false;
    /**
     * Selects the ad URLs: 1, 2 or 3; the default -1 gives empty URLs.
     */
    private int     videoType                = -1;

    /**
     * Limits the mute broadcast to once per successful play(); play() clears it.
     */
    boolean mIsSendMutebroadcast = false;
    BroadcastReceiver muteReceiver;

    boolean muteRegistered = false;

    /**
     * Set by the first mute request the receiver honours; while it stays set, later requests are
     * ignored.
     */
    volatile boolean isAudioAdPlaying = false;

    /**
     * Static accessors let code outside the class reach the private setMute and videoView.
     */
    public static void setMute(VideoViewController controller, boolean mute) {
        controller.setMute(mute);
    }

    public static VideoView getVideoView(VideoViewController controller) {
        return controller.videoView;
    }

    public VideoViewController(Context context) {
        super(context);
        init();
    }

    public VideoViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * findViews runs first because bindListeners attaches to the views it creates.
     */
    private void init() {
        findViews();
        bindListeners();
    }

    private void findViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_video_controller, this);

        // The VideoView first fills its container; onPrepared later resizes its layout params to
        // the video's aspect ratio.
        ViewGroup videoContainer = (ViewGroup) findViewById(ViewIds.video_container);
        videoView = new VideoView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoContainer.addView(videoView, layoutParams);

        coverImage = (ImageView) findViewById(ViewIds.video_cover);
        muteButton = findViewById(ViewIds.video_mute);
        progressBar = (SeekBar) findViewById(ViewIds.video_seekBar);
        // The seek bar stays disabled until play() starts a video.
        progressBar.setEnabled(false);
        playButton = (ImageView) findViewById(ViewIds.play_or_pause);
    }

    private void bindListeners() {

        // Values are cast to int and shown directly; onPrepared sets the bar's max to the duration
        // in milliseconds.
        videoView.setOnPlayProgress(new ProgressListener() {

            @Override
            public void onProgress(long progress) {
                progressBar.setProgress((int) progress);
            }
        });

        videoView.setOnMediaPreparedListener(new MediaPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {
                progressBar.setMax(player.getDuration());

                // 适配VideoView的宽高
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                int videoWidth = player.getVideoWidth();
                int videoHeight = player.getVideoHeight();
                int finalWidth, finalHeight;
                // Fits the video inside the view and keeps its aspect ratio. For a 1080x600 view
                // and a 1280x720 video, wScale is 0.84375, and 720*0.84375 = 607.5 exceeds 600, so
                // the height is 600 and the width is 1280*0.8333 = 1066. A 1080x1920 view gives
                // 607.5 < 1920, so the width is 1080 and the height 607.
                float wScale = (float) viewWidth / videoWidth;
                float hScale = (float) viewHeight / videoHeight;
                if (viewHeight < wScale * videoHeight) {
                    finalWidth = (int) (videoWidth * hScale);
                    finalHeight = viewHeight;
                } else {
                    finalWidth = viewWidth;
                    finalHeight = (int) (videoHeight * wScale);
                }
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.width = finalWidth;
                params.height = finalHeight;
                // The params object is the view's own, so requestLayout is what applies the new
                // size.
                videoView.requestLayout();
            }
        });

        videoView.setOnCompletionListener(new MediaCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restores the idle look. releaseMediaPlayer() then fires onStop below, which
                // repeats this reset and also drops the mute receiver and sends the mute
                // broadcast.
                coverImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setSelected(false);
                progressBar.setProgress(0);
                progressBar.setEnabled(false);
                videoView.releaseMediaPlayer();
                setMute(false);
            }
        });

        videoView.setOnVideoReleasedListener(new StopListener() {

            @Override
            public void onStop() {
                coverImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setSelected(false);
                progressBar.setProgress(0);
                progressBar.setEnabled(false);
                // A later successful play() registers this receiver again.
                if (muteRegistered) {
                    BroadcastSender.getInstance(getContext()).unregisterReceiver(muteReceiver);
                    muteReceiver = null;
                    muteRegistered = false;
                    if (Logger.isEnabled()) {
                        Logger.d("zzx", "mMuteRegister:" + muteRegistered);
                    }
                }
                // Restores the saved volume and unregisters the volume receiver.
                setMute(false);
                // Only the first release after a successful play() sends the broadcast.
                if (!mIsSendMutebroadcast) {
                    mIsSendMutebroadcast = true;
                    BroadcastSender.getInstance(getContext()).sendBroadcast(new Intent("com.dl.shell.mute"));
                }
            }
        });

        videoView.setOnSurfaceCreateListener(new StartListener() {

            @Override
            public void onStart() {
                // Retries only after a failed play(), for example one made before the surface
                // existed, when VideoView.play() returns false.
                if (playButton != null && playFailed) {
                    VideoViewController.this.play();
                }
            }
        });

        muteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selected means muted, because setMute keeps the button's selection equal to the
                // mute state.
                if (muteButton.isSelected()) {
                    setMute(false);
                } else {
                    setMute(true);
                }
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest value, including values set by the progress listener; a seek is
            // issued only when the touch ends.
            private int progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }
        });

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selected means playing. With progress above 0, the existing prepared player
                // resumes. At 0, as after completion or release, play() starts again from the ad
                // data.
                if (playButton.isSelected()) {
                    showPaused();
                } else {
                    if (progressBar != null && progressBar.getProgress() > 0) {
                        coverImage.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setSelected(true);
                        progressBar.setEnabled(true);
                        videoView.resume();
                    } else {
                        play();
                    }
                }
            }
        });
        // Registering here lets mute requests take effect even before any play().
        registerMuteReceiver();
    }

    private void registerMuteReceiver() {
        // Registered during construction and again on each successful play(). It is unregistered
        // when the player is released or the view is detached.
        if (!muteRegistered) {
            muteRegistered = true;
            // 监听静音广播
            if (muteReceiver == null) {
                muteReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only the com.dl.shell.mute2 action mutes, and only while
                        // isAudioAdPlaying is clear.
                        if ("com.dl.shell.mute2".equals(intent.getAction()) && !isAudioAdPlaying) {
                            isAudioAdPlaying = true;
                            setMute(true);
                            if (Logger.isEnabled()) {
                                Logger.d("zzx", "controller mMuteReceiver");
                                Logger.d("zzx", " mIsSendMutebroadcast:" + mIsSendMutebroadcast);
                            }
                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter("com.dl.shell.mute2");
            BroadcastSender.getInstance(getContext()).registerReceiver(muteReceiver, filter);
        }
    }

    /**
     * Shows the play icon; the video view pauses only if it is prepared and actually playing.
     */
    public void showPaused() {
        playButton.setVisibility(View.VISIBLE);
        playButton.setSelected(false);
        videoView.pause();
    }

    /**
     * Keeps only the data and video type; nothing loads until play().
     */
    public void setAdData(AdData data, int videoType, int scaleType) {
        this.adData = data;
        this.videoType = videoType;
    }

    public void setAdDataWithDefaultType(AdData data, int videoType) {
        setAdData(data, videoType, 1);
    }

    /**
     * Needs ad data and a non-empty URL for the current type, otherwise it resets the controls and
     * releases the player. The volume is muted before videoView.play() is called.
     */
    public void play() {
        if (adData != null) {
            String videoPath = getVideoPath();
            if (!TextUtils.isEmpty(videoPath)) {
                coverImage.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                setMute(true);

                // A false result marks playFailed for the surface-created retry. A true result
                // re-arms the mute broadcast and registers the mute receiver again if it was
                // dropped.
                boolean playResult = videoView.play(videoPath);
                if (playResult) {
                    playFailed = false;
                    mIsSendMutebroadcast = false;
                    registerMuteReceiver();
                    if (Logger.isEnabled()) {
                        Logger.d("VideoViewController", "played....");
                    }
                } else {
                    playFailed = true;
                    if (Logger.isEnabled()) {
                        Logger.d("VideoViewController", "play fail....");
                    }
                }
                // The button and seek bar are set to playing whichever way play() went.
                playButton.setSelected(true);
                progressBar.setEnabled(true);
            } else {
                coverImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setSelected(false);
                progressBar.setProgress(0);
                progressBar.setEnabled(false);
                videoView.releaseMediaPlayer();
                setMute(false);
            }
            // The cover is set on every play() that has ad data; with no image URL, a bundled
            // placeholder is shown on black.
            String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoaderProvider.getInstance(getContext().getApplicationContext()).loadImage(imgUrl, ImageLoaderProvider.getDefaultOptions(), new ImageLoadListener() {

                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        coverImage.setBackgroundColor(Color.TRANSPARENT);
                        coverImage.setImageBitmap(bitmap);
                    }
                });
            } else {
                coverImage.setBackgroundColor(Color.BLACK);
                coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                coverImage.setImageResource(SceneryDrawableRes.video_cover);
            }

        } else {
            coverImage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setSelected(false);
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            videoView.releaseMediaPlayer();
            setMute(false);
        }
    }

    /**
     * Listens on the application context for system volume-change broadcasts. The flag stops a
     * second registration, and the receiver is created once and reused.
     */
    private void registerVolumeReceiver() {
        Context applicationContext = getContext().getApplicationContext();

        if (applicationContext == null) {
            return;
        }

        if (volumeReceiverRegistered) {
            return;
        }

        if (volumeReceiver == null) {
            volumeReceiver = new VolumeChangeReceiver(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        applicationContext.registerReceiver(volumeReceiver, filter);
        volumeReceiverRegistered = true;
    }

    /**
     * Unregisters only when registered, and clears the flag so the next mute registers again.
     */
    private void unregisterVolumeReceiver() {
        Context applicationContext = getContext().getApplicationContext();

        if (applicationContext == null) {
            return;
        }

        if (!volumeReceiverRegistered) {
            return;
        }

        if (volumeReceiver != null) {
            applicationContext.unregisterReceiver(volumeReceiver);
        }
        volumeReceiverRegistered = false;
    }

    /**
     * The button's selection follows the mute state, and the volume receiver is registered exactly
     * while muted; the call does nothing if the views do not exist yet.
     */
    private void setMute(boolean mute) {
        if (videoView == null || muteButton == null) {
            return;
        }

        if (mute) {
            muteButton.setSelected(mute);
            videoView.setMute(this.getContext(), mute);
            registerVolumeReceiver();
        } else {
            videoView.setMute(this.getContext(), mute);
            unregisterVolumeReceiver();
            muteButton.setSelected(mute);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // When a player exists, releaseMediaPlayer() fires onStop, which already unregisters and
        // nulls a registered mute receiver; the check below covers the case where there was no
        // player.
        if (videoView != null) {
            videoView.releaseMediaPlayer();
        }

        if (muteReceiver != null) {
            BroadcastSender.getInstance(getContext()).unregisterReceiver(muteReceiver);
            muteReceiver = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window frees the player; onStop resets progress to 0, so the play button then
        // starts over rather than resuming.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            if (videoView != null) {
                videoView.releaseMediaPlayer();
            }
        }
    }

    /**
     * Maps videoType to a URL: 1 is list, 2 drawer, 3 preview. Any other type, including the
     * default -1, returns an empty string, which makes play() reset instead of playing.
     */
    public String getVideoPath() {
        String url = "";
        if (adData != null) {
            if (videoType == 1) {
                url = adData.listVideoUrl;
            } else if (videoType == 2) {
                url = adData.drawerVideoUrl;
            } else if (videoType == 3) {
                url = adData.previewVideoUrl;
            }
        }
        return url;
    }

    /**
     * Uses the same type mapping as getVideoPath, for the cover image.
     */
    private String getImageUrl() {
        String url = "";
        if (adData != null) {
            if (videoType == 1) {
                url = adData.listImageUrl;
            } else if (videoType == 2) {
                url = adData.drawerImageUrl;
            } else if (videoType == 3) {
                url = adData.previewImageUrl;
            }
        }
        return url;
    }

    /**
     * Public wrappers over showPaused and the private setMute.
     */
    public void pause() {
        showPaused();
    }

    public void mute() {
        setMute(true);
    }

    public void setmScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

}
