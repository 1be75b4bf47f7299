/*
 * A FrameLayout that plays a video from a URL inside a container and adds a cover image, a seek
 * bar, a play/pause button and a mute toggle. startPlayback asks VideoDownloader for the file and
 * plays the local path only after the download succeeds; later starts resume the same player.
 * Listeners on the VideoView move the controls back to the cover state when playback completes or
 * the player is released. Mute state is shared by the mute button, a receiver for
 * "com.dl.shell.mute" and setMute, which re-applies the mute after a delay and then listens for
 * volume changes. displayCase records what is on screen: 0 is a cover with no image, 1 is a loaded
 * cover, 2 is the video.
 */
package com.dl.shell.video.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import lornevia.theme.BroadcastSender;
import lornevia.theme.DownloadListener;
import lornevia.theme.ImageLoadListener;
import lornevia.theme.ImageLoaderProvider;
import lornevia.theme.LayoutIds;
import lornevia.theme.LoadFailReason;
import lornevia.theme.Logger;
import lornevia.theme.MediaCompletionListener;
import lornevia.theme.MediaPreparedListener;
import lornevia.theme.ProgressListener;
import lornevia.theme.ReportHelper4;
import lornevia.theme.StartListener;
import lornevia.theme.StopListener;
import lornevia.theme.VideoDownloader;
import lornevia.theme.ViewIds;
import lornevia.theme.VolumeReceiver;

public class VideoViewWithController extends FrameLayout {

    ImageView coverView;
    SeekBar seekBar;
    ImageView playPauseButton;
    VideoView videoView;
    View muteButton;
    private String videoUrl;
    /**
     * True once a downloaded file is playing through this view, so startPlayback resumes instead
     * of downloading again; setVideoUrl and the release listener clear it.
     */
    boolean downloaded = false;
    /**
     * Holds 0 when the cover is shown without an image, 1 when the cover is shown with a loaded
     * image, and 2 when the video is on screen; getDisplayCase reads it.
     */
    int displayCase = 0;
    boolean coverLoaded = false;
    /**
     * Set on the first successful start and never cleared here, so from then on getDisplayCase
     * reports 2.
     */
    boolean videoReady = false;
    /**
     * Set when play refused a downloaded file; the surface-created listener uses it to start
     * again.
     */
    boolean pendingPlay = false;
    private VolumeReceiver volumeReceiver;
    private boolean volumeReceiverRegistered = false;
    /**
     * Stops setMute from posting another delayed re-mute while one mute is already in effect;
     * unmuting clears it.
     */
    private boolean muteScheduled = false;
    /**
     * Lets the release listener send the "com.dl.shell.mute2" broadcast only once per play; a
     * successful play clears it.
     */
    boolean sentMuteBroadcast = false;
    AdData adData;
    boolean muteRegistered = false;
    BroadcastReceiver muteReceiver;

    /**
     * Static wrapper so the anonymous listeners can reach the private setMute; every mute change
     * in this class goes through here.
     */
    public static void applyMute(VideoViewWithController videoViewWithController, boolean mute) {
        videoViewWithController.setMute(mute);
    }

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
        // The views must exist before bindListeners attaches listeners to them and registers the
        // mute receiver.
        findViews();
        bindListeners();
    }

    private void findViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_video_controller, this);
        ViewGroup videoContainer = (ViewGroup) findViewById(ViewIds.video_container);
        videoView = new VideoView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoContainer.addView(videoView, params);
        coverView = (ImageView) findViewById(ViewIds.video_cover);
        muteButton = findViewById(ViewIds.video_mute);
        seekBar = (SeekBar) findViewById(ViewIds.video_seekBar);
        // The seek bar stays disabled until a downloaded file is actually playing.
        seekBar.setEnabled(false);
        playPauseButton = (ImageView) findViewById(ViewIds.play_or_pause);
        // During construction coverLoaded still holds its false default, so this branch sets 0.
        if (coverLoaded) {
            displayCase = 1;
        } else {
            displayCase = 0;
        }
    }

    private void bindListeners() {
        videoView.setOnPlayProgress(new ProgressListener() {

            @Override
            public void onProgress(long progress) {
                seekBar.setProgress((int) progress);
            }
        });
        videoView.setOnMediaPreparedListener(new MediaPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek bar range equals the clip duration, so the progress values from
                // onPlayProgress and the value passed to seekTo use the same scale.
                seekBar.setMax(mp.getDuration());
                int frameWidth = getWidth();
                int frameHeight = getHeight();
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                float widthPercent = frameWidth / (float) videoWidth;
                float heightPercent = frameHeight / (float) videoHeight;
                // Fit the video inside the frame while keeping its aspect ratio
                boolean fitWidth = (frameHeight < videoHeight * widthPercent);
                // Example: a 1080x600 frame and a 1080x1080 video give widthPercent 1.0, and 600 <
                // 1080, so the width becomes 1080*(600/1080)=600 for a 600x600 view. A 1080x1920
                // frame and a 1920x1080 video give 1920 < 607.5 false, so the height becomes 607.
                if (fitWidth) {
                    frameWidth = (int) (videoWidth * heightPercent);
                } else {
                    frameHeight = (int) (videoHeight * widthPercent);
                }
                // The existing params object is changed in place; requestLayout makes the new size
                // take effect.
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.width = frameWidth;
                params.height = frameHeight;
                videoView.requestLayout();
            }
        });

        videoView.setOnCompletionListener(new MediaCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion puts the cover back, drops the player and clears the mute, then
                // reports event 2 when ad data is set.
                coverView.setVisibility(VISIBLE);
                if (coverLoaded) {
                    displayCase = 1;
                } else {
                    displayCase = 0;
                }
                playPauseButton.setVisibility(VISIBLE);
                playPauseButton.setSelected(false);
                seekBar.setProgress(0);
                seekBar.setEnabled(false);
                videoView.releaseMediaPlayer();
                applyMute(VideoViewWithController.this, false);
                if (adData != null) {
                    ReportHelper4.reportEvent(getContext(), adData.adId, adData.reportTag, 2);
                }
            }
        });

        videoView.setOnVideoReleasedListener(new StopListener() {

            @Override
            public void onStop() {
                // Release resets the same controls as completion, and it also drops the mute
                // receiver and announces the stop once.
                coverView.setVisibility(VISIBLE);
                if (coverLoaded) {
                    displayCase = 1;
                } else {
                    displayCase = 0;
                }
                playPauseButton.setVisibility(VISIBLE);
                playPauseButton.setSelected(false);
                seekBar.setProgress(0);
                seekBar.setEnabled(false);
                // Clearing this makes the next startPlayback download and call play again instead
                // of resuming.
                downloaded = false;
                if (muteRegistered) {
                    BroadcastSender.getInstance(getContext()).unregisterReceiver(muteReceiver);
                    muteReceiver = null;
                    muteRegistered = false;
                    Logger.d("zzx", "with mMuteRegister");
                }
                applyMute(VideoViewWithController.this, false);
                // sentMuteBroadcast is cleared again only in onSuccess, so repeated releases
                // between plays broadcast once.
                if (!sentMuteBroadcast) {
                    sentMuteBroadcast = true;
                    BroadcastSender.getInstance(getContext()).sendBroadcast(
                            new Intent("com.dl.shell.mute2"));
                }
            }

        });

        videoView.setOnSurfaceCreateListener(new StartListener() {

            @Override
            public void onStart() {
                // This retries a start that failed in onSuccess because play returned false. An
                // INVISIBLE button means a download-driven start is still in progress.
                if (playPauseButton != null
                        && playPauseButton.getVisibility() == INVISIBLE && pendingPlay) {
                    startPlayback();
                }
            }
        });

        // The mute button's selected state means muted, so each click switches to the opposite
        // state.
        muteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adData != null) {
                    ReportHelper4.reportAction(getContext(), adData.adId, adData.reportTag,
                            2, "mute");
                }
                boolean toMute = !muteButton.isSelected();
                if (toMute) {
                    applyMute(VideoViewWithController.this, true);
                } else {
                    applyMute(VideoViewWithController.this, false);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Holds the latest value from onProgressChanged, which also covers updates made by
            // playback itself, so seekTo receives the position where the touch ended.
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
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
        playPauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adData != null) {
                    ReportHelper4.reportAction(getContext(), adData.adId, adData.reportTag,
                            2, "playOrPause");
                }
                // A selected button means the video is playing; the same flag is set in
                // startPlayback and cleared by pause, completion and release.
                if (playPauseButton.isSelected()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });
        // The mute receiver is registered as soon as the view is built, even before any video
        // plays.
        registerMuteReceiver();
    }

    private void registerMuteReceiver() {
        // Any "com.dl.shell.mute" broadcast through BroadcastSender mutes this view. The receiver
        // is dropped again in the release listener and registered again when a download plays.
        if (!muteRegistered) {
            if (muteReceiver == null) {
                muteReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if ("com.dl.shell.mute".equals(intent.getAction())) {
                            if (getContext() != null) {
                                applyMute(VideoViewWithController.this, true);
                            }
                            if (Logger.isDebug() && Logger.isDebug()) {
                                Logger.d("zzx",
                                        "with controller mMuteReceiver");
                                Logger.d("zzx",
                                        "with mIsSendMutebroadcast:"
                                                + sentMuteBroadcast);
                            }
                        }
                    }

                };
            }
            IntentFilter intentFilter = new IntentFilter(
                    "com.dl.shell.mute");
            BroadcastSender.getInstance(getContext()).registerReceiver(muteReceiver, intentFilter);
            muteRegistered = true;
        }
    }

    public void startPlayback() {
        if (!downloaded) {
            // An invisible button marks a download-driven start that is still running; onError and
            // a successful play make it visible again, and the surface listener checks it.
            playPauseButton.setVisibility(INVISIBLE);
            // The download is keyed by the package name and videoUrl; onDetachedFromWindow cancels
            // it by the same URL.
            VideoDownloader.getInstance().download(
                    getContext().getPackageName(), videoUrl,
                    new DownloadListener() {
                        @Override
                        public void onProgress(String id, int state, long bytesWritten, long totalSize) {
                            Logger.d(
                                    "VideoViewWithController",
                                    "onDownloadProgressUpdate() "
                                            + bytesWritten
                                            + "/"
                                            + totalSize);
                        }

                        @Override
                        public void onPause(String id, long length) {
                            Logger.d(
                                    "VideoViewWithController",
                                    "onDownloadPaused()");
                        }

                        @Override
                        public void onSuccess(String id, String url, String filePath, long length) {
                            Logger.d(
                                    "VideoViewWithController",
                                    "onDownloadSucceed()");
                            // play can refuse the file, for example when the surface is not ready;
                            // only a true result switches the controls to the playing state.
                            if (videoView.play(filePath)) {
                                coverView.setVisibility(INVISIBLE);
                                displayCase = 2;
                                playPauseButton.setSelected(true);
                                playPauseButton
                                        .setVisibility(VISIBLE);
                                downloaded = true;
                                seekBar.setEnabled(true);
                                // Each fresh play clears the broadcast flag, registers the mute
                                // receiver again and starts muted.
                                sentMuteBroadcast = false;
                                registerMuteReceiver();
                                applyMute(
                                        VideoViewWithController.this,
                                        true);
                                videoReady = true;
                                pendingPlay = false;
                            } else {
                                // Retry once the surface has been created
                                pendingPlay = true;
                            }
                        }

                        @Override
                        public void onError(String id, int errorCode, long length) {
                            if (Logger.isDebug()) {
                                Logger.d(
                                        "VideoViewWithController",
                                        "onDownloadFailed()");
                            }
                            // Restoring the button lets the user tap again, which starts a new
                            // download because downloaded is still false.
                            playPauseButton.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onCancel(String id) {
                            if (Logger.isDebug()) {
                                Logger.d(
                                        "VideoViewWithController",
                                        "onDownloadCanceled()");
                            }
                        }
                    });
        } else {
            // The file was already downloaded and played, so this path only restores the playing
            // controls and resumes the existing player.
            videoReady = true;
            displayCase = 2;
            coverView.setVisibility(INVISIBLE);
            playPauseButton.setVisibility(VISIBLE);
            playPauseButton.setSelected(true);
            seekBar.setEnabled(true);
            videoView.resume();
        }
    }

    public void pausePlayback() {
        // The button stays visible but unselected, so the next tap goes to startPlayback and
        // resumes instead of downloading.
        playPauseButton.setVisibility(VISIBLE);
        playPauseButton.setSelected(false);
        videoView.pause();
    }

    public void setVideoUrl(String url) {
        // Clearing downloaded forces the next startPlayback to download the new URL instead of
        // resuming the old file.
        this.videoUrl = url;
        downloaded = false;
    }

    /**
     * Load failures and cancels are ignored, so the cover keeps its layout image and displayCase
     * stays 0.
     */
    public void setVideoCover(String url) {
        ImageLoaderProvider.getInstance(getContext().getApplicationContext()).loadImage(
                url, ImageLoaderProvider.defaultOptions(), new ImageLoadListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        coverView.setImageBitmap(loadedImage);
                        coverLoaded = true;
                        // The check keeps a cover that finishes loading during playback from
                        // changing displayCase from 2 to 1.
                        if (coverView.getVisibility() == VISIBLE) {
                            displayCase = 1;
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
    }

    /**
     * Example: with a loaded cover (1) and videoReady true, this returns 2; with videoReady false
     * it returns 1.
     */
    public int getDisplayCase() {
        if ((displayCase == 0 || displayCase == 1) && videoReady) {
            return 2;
        }
        return displayCase;
    }

    /**
     * A null value turns off the action and event reports in the click and completion listeners.
     */
    public void setAdDate(AdData info) {
        this.adData = info;
    }

    /**
     * Registers with the application context for VOLUME_CHANGED_ACTION; the flag ensures only one
     * registration until unregisterVolumeReceiver runs.
     */
    final void registerVolumeReceiver() {
        Context context = getContext().getApplicationContext();
        if (context != null && !volumeReceiverRegistered) {
            if (volumeReceiver == null) {
                volumeReceiver = new VolumeReceiver(
                        this, null);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            context.registerReceiver(volumeReceiver, filter);
            volumeReceiverRegistered = true;
        }
    }

    /**
     * Undoes registerVolumeReceiver through the same application context and resets the flag so a
     * later mute can register again.
     */
    private void unregisterVolumeReceiver() {
        Context context = getContext().getApplicationContext();
        if (context != null && volumeReceiverRegistered) {
            if (volumeReceiver != null) {
                context.unregisterReceiver(volumeReceiver);
                volumeReceiver = null;
            }
            volumeReceiverRegistered = false;
        }
    }

    /**
     * Nothing happens until both videoView and muteButton exist.
     */
    private void setMute(boolean isMute) {
        if (videoView != null && muteButton != null) {
            if (isMute) {
                // Once a mute is in effect, further mute requests return here without doing
                // anything until an unmute clears muteScheduled.
                if (!muteScheduled) {
                    muteButton.setSelected(isMute);
                    // Before a download has played, only the button changes; muteScheduled stays
                    // false, so the next mute after playback starts mutes the player.
                    if (downloaded) {
                        videoView.setMute(getContext(), true);
                        // Apply the mute again shortly after and start listening for volume changes
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (videoView != null && getContext() != null) {
                                    videoView.setMute(getContext(), true);
                                }
                                registerVolumeReceiver();
                                if (Logger.isDebug()) {
                                    Logger.d("zzx", "postDelayed");
                                }
                            }
                        }, 80);
                        muteScheduled = true;
                    }
                }
            } else {
                // Unmuting stops the volume listener first, then clears the button, unmutes the
                // player and lets a later mute schedule again.
                unregisterVolumeReceiver();
                muteButton.setSelected(isMute);
                videoView.setMute(getContext(), false);
                muteScheduled = false;
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Detaching releases the player before the superclass call and then cancels any download
        // still running for the current URL.
        if (videoView != null) {
            videoView.releaseMediaPlayer();
        }
        super.onDetachedFromWindow();
        if (!TextUtils.isEmpty(videoUrl)) {
            VideoDownloader.getInstance().cancel(videoUrl);
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the window releases the player.
        if ((visibility == INVISIBLE || visibility == GONE) && videoView != null) {
            videoView.releaseMediaPlayer();
        }
    }

    /**
     * Unregisters the mute receiver from BroadcastSender and drops the reference; it does nothing
     * when no receiver exists.
     */
    public void unregisterMuteReceiver() {
        if (muteReceiver != null) {
            BroadcastSender.getInstance(getContext()).unregisterReceiver(muteReceiver);
            muteReceiver = null;
        }
    }

}
