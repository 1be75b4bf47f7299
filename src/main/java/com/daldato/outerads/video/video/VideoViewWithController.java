/*
 * A video ad player view that inflates a layout around a VideoView, a cover image, a mute toggle,
 * a seek bar and a play/pause button, and keeps them in step with playback events. play() and
 * pause() drive the VideoView, while its prepared, progress, completion, release and surface
 * callbacks feed back into the controls. Shared flags (videoReady, pendingPlay, muted,
 * receiverRegistered) record playback, retry, mute and receiver state across these paths. Muting
 * registers a volume-change receiver on the application context, and unmuting removes it.
 */
package com.daldato.outerads.video.video;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import lornevia.theme.AdLayoutRes;
import lornevia.theme.AdViewIds;
import lornevia.theme.ImageLoader3;
import lornevia.theme.ImageLoadListener;
import lornevia.theme.LoadFailReason;
import lornevia.theme.ThreadUtils;
import lornevia.theme.MediaCompletionListener;
import lornevia.theme.MediaPreparedListener;
import lornevia.theme.ProgressListener;
import lornevia.theme.StartListener;
import lornevia.theme.StopListener;
import lornevia.theme.Callback2;
import lornevia.theme.VolumeReceiver;

public class VideoViewWithController extends FrameLayout {
    protected VideoView videoView;
    protected ImageView coverView;
    protected View muteButton;
    protected SeekBar seekBar;
    protected ImageView playButton;

    /**
     * True once play2 has accepted the current URL; play() then resumes instead of starting again,
     * and applyMute only reaches the player while it is set.
     */
    boolean videoReady = false;

    private String videoUrl;

    Callback2 callback;

    /**
     * Set when play2 refuses to start, so the surface-created callback can retry play() later.
     */
    boolean pendingPlay = false;

    private VolumeReceiver volumeReceiver;
    private boolean receiverRegistered = false;
    private boolean muted = false;

    public VideoViewWithController(Context context) {
        super(context);
        init();
    }

    public VideoViewWithController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoViewWithController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initViews();
        bindListeners();
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(AdLayoutRes.outer_grid_video_controller, this);
        ViewGroup container = (ViewGroup) findViewById(AdViewIds.video_container);
        videoView = new VideoView(getContext());
        // The VideoView starts at 1x1 pixels; onPrepared replaces the size once the video
        // dimensions are known.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(1, 1);
        container.addView(videoView, lp);

        coverView = (ImageView) findViewById(AdViewIds.video_cover);
        muteButton = findViewById(AdViewIds.video_mute);
        seekBar = (SeekBar) findViewById(AdViewIds.video_seekBar);
        // The seek bar stays disabled until a video is actually playing, and is disabled again on
        // completion or release.
        seekBar.setEnabled(false);
        playButton = (ImageView) findViewById(AdViewIds.play_or_pause);
    }

    private void bindListeners() {
        videoView.setOnPlayProgress(new ProgressListener() {
            @Override
            public void onProgress(long time) {
                seekBar.setProgress((int) time);
            }

        });

        videoView.setOnMediaPreparedListener(new MediaPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                //调整视频大小
                seekBar.setMax(mediaPlayer.getDuration());
                // Fits the video inside this view while keeping its aspect ratio. Example: a
                // 1000x600 view and a 1920x1080 video give dx of about 0.52 and a scaled height of
                // 562, so the size is 1000x562. A 1000x400 view fails the height test and gets
                // 711x400.
                int flatMax = getWidth();
                int streamingMax = getHeight();

                int fileWidth = mediaPlayer.getVideoWidth();
                int fileHeight = mediaPlayer.getVideoHeight();

                float dx = (float) flatMax / fileWidth;

                if (streamingMax < fileHeight * dx) {
                    // 按高度缩放
                    flatMax = (int) (fileWidth * ((float) streamingMax / fileHeight));
                } else {
                    // 按宽度缩放
                    streamingMax = (int) (fileHeight * dx);
                }

                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.width = flatMax;
                layoutParams.height = streamingMax;

                videoView.requestLayout();

            }
        });

        videoView.setOnCompletionListener(new MediaCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // UI changes are posted to the main thread, while the player release and unmute
                // run directly in the callback.
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // With a callback set, the cover is left hidden and the callback decides
                        // what to show after playback ends.
                        if (callback != null) {
                            callback.onFinished();
                        } else {
                            coverView.setVisibility(VISIBLE);
                        }
                        playButton.setVisibility(VISIBLE);
                        playButton.setSelected(false);
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                    }
                });

                videoView.releaseMediaPlayer2();
                applyMute(false);
            }
        });

        videoView.setOnVideoReleasedListener(new StopListener() {
            @Override
            public void onStop() {
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            coverView.setVisibility(VISIBLE);
                        }
                        playButton.setVisibility(VISIBLE);
                        playButton.setSelected(false);
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                    }
                });

                // Clearing videoReady makes the next play() call play2 again rather than resume a
                // released player.
                videoReady = false;
                applyMute(false);
            }
        });

        /**
         * videoView的Surface创建完成监听
         */
        videoView.setOnSurfaceCreateListener(new StartListener() {
            @Override
            public void onStart() {
                // Retries only a play() that set pendingPlay and left the play button invisible,
                // which is the state a failed play2 leaves behind.
                if (playButton != null && playButton.getVisibility() == INVISIBLE) {
                    if (pendingPlay) {
                        play();
                    }
                }
            }
        });

        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (muteButton.isSelected()) {
                    applyMute(false);
                } else {
                    applyMute(true);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records every progress change, including those from playback updates, so a seek on
            // touch release goes to the last value seen.
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.seekTo(progress);
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected play button means playing, so a tap toggles between pause() and
                // play().
                if (playButton.isSelected()) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    public void play() {
        // The first play for a URL hides the button while play2 runs. On success it shows the
        // pause state, enables seeking and mutes by default. On failure the button stays hidden
        // and pendingPlay is set for a retry.
        if (!videoReady) {
            playButton.setVisibility(INVISIBLE);
            if (videoView.play2(videoUrl)) {
                coverView.setVisibility(INVISIBLE);
                playButton.setSelected(true);
                playButton.setVisibility(VISIBLE);
                videoReady = true;
                seekBar.setEnabled(true);
                applyMute(true);
                pendingPlay = false;
            } else {
                pendingPlay = true;
            }

        } else {
            coverView.setVisibility(INVISIBLE);
            playButton.setVisibility(VISIBLE);
            playButton.setSelected(true);
            seekBar.setEnabled(true);
            videoView.resume2();
        }
    }

    /**
     * Only the button state and the VideoView are changed; the cover stays hidden and the seek bar
     * stays enabled.
     */
    public void pause() {
        playButton.setVisibility(VISIBLE);
        playButton.setSelected(false);
        videoView.pause();
    }

    /**
     * Setting a new URL forces the next play() through play2 instead of resuming.
     */
    public void setVideoUrl(String url) {
        videoUrl = url;
        videoReady = false;
    }

    public void setVideoCover(String coverUrl) {
        ImageLoader3.getInstance(getContext().getApplicationContext()).displayImage(coverUrl, ImageLoader3.getDefaultOptions(), new ImageLoadListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The cover is center-cropped only once a bitmap arrives; load failures leave the
                // view unchanged.
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                coverView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Muting is idempotent through the muted flag, and before the video is ready it only selects
     * the button, so the player and receiver are untouched. Unmuting always unregisters the
     * receiver and clears the player's mute.
     */
    public void applyMute(boolean mute) {
        if (videoView == null || muteButton == null) {
            return;
        }

        if (mute) {
            if (!muted) {
                muteButton.setSelected(mute);
                if (videoReady) {
                    videoView.setMute(getContext(), mute);
                    registerVolumeReceiver();
                    muted = true;
                }

            }
        } else {
            unregisterVolumeReceiver();
            muteButton.setSelected(mute);
            videoView.setMute(getContext(), mute);
            muted = false;
        }

    }

    private void registerVolumeReceiver() {
        // Uses the application context so registration and unregistration go through the same
        // object. The receiverRegistered guard prevents a double registration.
        Context context = getContext().getApplicationContext();
        if (context == null || receiverRegistered) {
            return;
        }

        if (volumeReceiver == null) {
            volumeReceiver = new VolumeReceiver(this, null);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(volumeReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterVolumeReceiver() {
        Context context = getContext().getApplicationContext();
        // Skips unregistering when nothing is registered, since Context.unregisterReceiver throws
        // for an unknown receiver.
        if (context == null || !receiverRegistered) {
            return;
        }

        if (volumeReceiver != null) {
            context.unregisterReceiver(volumeReceiver);
        }
        receiverRegistered = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (videoView != null) {
            // Releases the player when the view leaves its window.
            videoView.releaseMediaPlayer2();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, playback either starts or resumes through play().
        if (visibility == VISIBLE && videoView != null) {
            play();
        }
    }

    /**
     * A non-null callback takes over the end-of-playback handling from the cover image.
     */
    public void setOnVideoViewCallback(Callback2 callback) {
        this.callback = callback;
    }
}
