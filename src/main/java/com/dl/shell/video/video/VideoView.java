/*
 * Plays a video path or URI through one lazily created MediaPlayer drawn onto this SurfaceView's
 * holder, and relays the player's callbacks to listener fields set by the host. play() works only
 * after surfaceCreated has recorded that the surface exists. It then creates or resets the player
 * and prepares it asynchronously, and onPrepared starts playback through resume(). The state field
 * gates resume, pause and seekTo: it stays idle from creation or reset until preparation finishes.
 * Muting works on the device's music stream volume, and the level to restore is kept in a static
 * field shared by every instance.
 */
package com.dl.shell.video.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import lornevia.theme.Logger;
import lornevia.theme.PlaybackState;
import lornevia.theme.MediaCompletionListener;
import lornevia.theme.MediaErrorListener;
import lornevia.theme.MediaPreparedListener;
import lornevia.theme.ProgressListener;
import lornevia.theme.MediaSeekListener;
import lornevia.theme.StartListener;
import lornevia.theme.TextureDestroyListener;
import lornevia.theme.StopListener;
import lornevia.theme.ProgressHandler;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    /** 进度更新消息 */
    private static final int MSG_PLAY_PROGRESS = 1;

    /**
     * Listener fields stay null until their setters run, and every callback in this class checks
     * for null before calling one; fields without private are also reachable from the package.
     */
    MediaCompletionListener completionListener;
    MediaSeekListener seekCompleteListener;
    MediaPreparedListener mediaPreparedListener;
    MediaErrorListener errorListener;
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private ProgressListener playProgressListener;
    private StartListener surfaceCreateListener;
    private TextureDestroyListener textureViewDestroyListener;
    private StopListener videoReleasedListener;

    /**
     * Null until play() runs with a ready surface, and null again after releaseMediaPlayer(); each
     * method that uses it tests it or creates it first.
     */
    private MediaPlayer mediaPlayer;
    /** 播放的媒体源数据 */
    private String videoPath;
    /**
     * Constructed with this view; it receives the delayed progress messages that
     * startProgressUpdates schedules and stopProgressUpdates removes.
     */
    private ProgressHandler handler = new ProgressHandler(this);
    /**
     * Idle after creation, reset or release; prepare once onPrepared runs; then playing or pause
     * through resume() and pause().
     */
    PlaybackState state = PlaybackState.idle;

    /**
     * Read only inside onPrepared, so a change made after preparation takes effect on the next
     * play().
     */
    boolean looping = false;
    /**
     * When true, surfaceDestroyed releases the player and forgets the path.
     */
    private boolean autoReleaseMediaPlayer = true;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; while false, play() stores the path
     * but returns false without touching the player.
     */
    private boolean surfaceReady = false;
    private boolean paused = false;

    /**
     * Last size reported by onVideoSizeChanged, after any zero dimension has been replaced by the
     * display size.
     */
    float videoWidth;
    float videoHeight;

    public AudioManager audioManager = null;
    /**
     * Static, so all instances share one level to restore on unmute; it stays 0 until a nonzero
     * music volume is seen.
     */
    public static  int savedVolume = 0;

    /**
     * Static accessors hand out private fields to code that holds a reference to the view.
     */
    public static MediaPlayer getMediaPlayer(VideoView view) {
        return view.mediaPlayer;
    }

    public static PlaybackState getState(VideoView view) {
        return view.state;
    }

    public static ProgressListener getPlayProgressListener(VideoView view) {
        return view.playProgressListener;
    }

    public VideoView(Context context) {
        super(context);
        setupAudio(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupAudio(context);
    }

    /**
     * Registers this view for surface callbacks, which surfaceReady depends on, and fetches the
     * AudioManager from the application context.
     */
    private void setupAudio(Context context){
        getHolder().addCallback(this);
        audioManager = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // A nonzero music volume at construction becomes the level that unmuting returns to,
        // unless setMute(true) later records another.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume > 0)
            savedVolume = currentVolume;
    }

    /**
     * Returns true once prepareAsync() was called without throwing, and false for an empty path, a
     * surface that does not exist yet, or any of the caught exceptions. True means preparation
     * started, not that playback began; playback starts in onPrepared. An empty path leaves
     * videoPath unchanged.
     */
    public boolean play(String path) {
        if (Logger.isEnabled()) {
            Logger.d("VideoView", "play()");
        }
        boolean playResult = false;
        if (!TextUtils.isEmpty(path)) {
            videoPath = path;
            if (surfaceReady) {
                Uri uri = Uri.parse(videoPath);
                if (mediaPlayer == null) {
                    initMediaPlayer();
                } else {
                    // When a player is reused, pause() cancels progress messages, then stop() and
                    // reset() let setDataSource run again. Setting state to idle keeps resume()
                    // from starting the player before the new source is prepared.
                    pause();
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    state = PlaybackState.idle;
                }
                // The display is set before preparation so frames go to this view's current
                // surface.
                mediaPlayer.setDisplay(getHolder());
                try {
                    mediaPlayer.setDataSource(getContext(), uri);
                    mediaPlayer.prepareAsync();
                    playResult = true;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return playResult;
    }

    /**
     * Creates the player once and connects every MediaPlayer callback to its listener field. The
     * callbacks read the fields when they fire, so a listener set after this still gets events.
     */
    private void initMediaPlayer() {
        if (Logger.isEnabled()) {
            Logger.d("VideoView", "initMediaPlayer()");
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            state = PlaybackState.idle;
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // 宽或高为0时，用屏幕宽高代替
                    if (width == 0 || height == 0) {
                        width = getContext().getResources().getDisplayMetrics().widthPixels;
                        height = getContext().getResources().getDisplayMetrics().heightPixels;
                    }
                    if (Logger.isEnabled()) {
                        Logger.d("VideoView", "onVideoSizeChanged() width=" + width + " height=" + height);
                    }
                    // The host receives the substituted size: a 0x0 report on a 1080x1920 screen
                    // arrives as 1080x1920.
                    if (videoSizeListener != null) {
                        videoSizeListener.onVideoSizeChanged(mp, width, height);
                    }
                    videoWidth = width;
                    videoHeight = height;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mediaPreparedListener != null) {
                        mediaPreparedListener.onPrepared(mp);
                    }
                    if (Logger.isEnabled()) {
                        Logger.d("VideoView", "setOnPreparedListener onPrepared()");
                    }
                    // State leaves idle before resume(), which would otherwise refuse to start;
                    // the host listener above runs while state is still idle.
                    state = PlaybackState.prepare;
                    mediaPlayer.setLooping(looping);
                    resume();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete(mp);
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (Logger.isEnabled()) {
                        Logger.d("VideoView", "缓冲：" + percent + "%");
                    }
                    if (bufferingListener != null) {
                        bufferingListener.onBufferingUpdate(mp, percent);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false, which is the result when no listener is set, lets
                    // MediaPlayer go on to call the completion callback.
                    if (errorListener != null) {
                        return errorListener.onError(mp, what, extra);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Starts only a player that exists, is not already playing and has been prepared (state not
     * idle), and returns whether start() was called; each start schedules a fresh progress update.
     */
    public boolean resume() {
        boolean result = false;
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && state != PlaybackState.idle) {
            mediaPlayer.start();
            state = PlaybackState.playing;
            startProgressUpdates();
            if (Logger.isEnabled()) {
                Logger.d("VideoView", "resume() MediaPlayerState.playing");
            }
            result = true;
        }
        return result;
    }

    /**
     * Acts only on a prepared player that is playing, and cancels pending progress messages so no
     * update fires while paused.
     */
    public boolean pause() {
        boolean result = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying() && state != PlaybackState.idle) {
            mediaPlayer.pause();
            state = PlaybackState.pause;
            stopProgressUpdates();
            result = true;
        }
        return result;
    }

    /**
     * Pauses, stops, resets and frees the player, then notifies the released listener; with no
     * player the call does nothing and sends no notification.
     */
    public void releaseMediaPlayer() {
        if (Logger.isEnabled()) {
            Logger.d("VideoView", "releaseMediaPlayer()");
        }
        if (mediaPlayer != null) {
            pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            state = PlaybackState.idle;
            if (videoReleasedListener != null) {
                videoReleasedListener.onStop();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (surfaceCreateListener != null) {
            surfaceCreateListener.onStart();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (Logger.isEnabled()) {
            Logger.d("VideoView", "surfaceChanged() width=" + width + " height=" + height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (autoReleaseMediaPlayer) {
            releaseMediaPlayer();
            videoPath = null;
        }
        if (textureViewDestroyListener != null) {
            textureViewDestroyListener.onDestroyed();
        }
        surfaceReady = false;
    }

    /*
     * =================== 以下是对外提供的接口和设置项 ===================
     */

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnCompletionListener(MediaCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnSeekCompleteListener(MediaSeekListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnPlayProgress(ProgressListener listener) {
        playProgressListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnTexureViewDestroyListener(TextureDestroyListener listener) {
        this.textureViewDestroyListener = listener;
    }

    public void setOnMediaPreparedListener(MediaPreparedListener listener) {
        this.mediaPreparedListener = listener;
    }

    public void setOnErrorOcurredListener(MediaErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Nothing is scheduled without a progress listener; any updates after this first message
     * depend on the handler.
     */
    private void startProgressUpdates() {
        // 200ms后发送进度更新消息
        if (playProgressListener != null && handler != null) {
            Message message = handler.obtainMessage(MSG_PLAY_PROGRESS);
            handler.sendMessageDelayed(message, 200l);
        }
    }

    private void stopProgressUpdates() {
        if (handler != null) {
            handler.removeMessages(MSG_PLAY_PROGRESS);
        }
    }

    public void setAutoReleaseMediaPlayer(boolean auto) {
        autoReleaseMediaPlayer = auto;
    }

    /**
     * Ignored while idle, that is, before preparation or after release; MediaPlayer.seekTo takes
     * milliseconds.
     */
    public void seekTo(int time) {
        if (mediaPlayer != null && state != PlaybackState.idle) {
            mediaPlayer.seekTo(time);
        }
    }

    public void setOnVideoReleasedListener(StopListener listener) {
        videoReleasedListener = listener;
    }

    public void setOnVideoSizeChanged(MediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    public void setOnSurfaceCreateListener(StartListener listener) {
        this.surfaceCreateListener = listener;
    }

    /**
     * Muting saves the current music volume only when it is above 2, then sets the stream to 0;
     * unmuting sets it back to savedVolume. Example: at volume 7, savedVolume becomes 7 and
     * unmuting returns 7; at volume 2 the older savedVolume is kept. Exceptions from
     * setStreamVolume are caught and printed.
     */
    public void setMute(Context context,boolean mute){
        if (context == null) {
            return;
        }
        AudioManager volumeManager = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (volumeManager == null) {
            return;
        }
        try{
            if(mute){
                int currentVolume = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(currentVolume > 2)
                    savedVolume = currentVolume;
                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
            else{
                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Judges mute from the music stream alone: true exactly when its volume is 0, whatever set it.
     */
    public boolean isMuted(Context context){
        if (context == null) {
            return false;
        }
        AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0){
            return true;
        } else {
            return false;
        }
    }

}
