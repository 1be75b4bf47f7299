/*
 * Plays a video url with a MediaPlayer that renders into this SurfaceView. Playback is gated by
 * the surface: play2 acts only after surfaceCreated. It then creates or resets the player,
 * attaches the holder and prepares asynchronously, and onPrepared applies looping and calls
 * resume2 to start. The state field guards pause, resume2 and seekTo, which do nothing while idle.
 * surfaceDestroyed saves the position and, with autoRelease on by default, releases the player.
 * Listener setters forward player and surface events, and the static accessors expose the player,
 * state and progress listener to code that holds only the view.
 */
package com.daldato.outerads.video.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import lornevia.theme.Marker;
import lornevia.theme.MediaCompletionListener;
import lornevia.theme.MediaErrorListener;
import lornevia.theme.MediaPreparedListener;
import lornevia.theme.OuterAdsLog;
import lornevia.theme.PlaybackState;
import lornevia.theme.ProgressHandler;
import lornevia.theme.ProgressListener;
import lornevia.theme.StopListener;
import lornevia.theme.MediaSeekListener;
import lornevia.theme.StartListener;
import lornevia.theme.TextureDestroyListener;

import java.io.IOException;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

  private MediaPlayer mediaPlayer;

  /**
   * Receives message 1. startProgressUpdates posts it 200 ms after each start, and
   * stopProgressUpdates removes any pending one.
   */
  private ProgressHandler progressHandler = new ProgressHandler(this, null);

  private ProgressListener progressListener;
  MediaPreparedListener preparedListener;
  MediaCompletionListener completionListener;
  MediaSeekListener seekListener;
  private Marker bufferingListener;
  private TextureDestroyListener textureDestroyListener;
  MediaErrorListener errorListener;
  private StopListener releasedListener;
  MediaPlayer.OnVideoSizeChangedListener videoSizeListener;

  private String videoUrl;

  /**
   * Position in ms saved when the surface goes away. The next resume2 seeks to it once and resets
   * it; 0 means no seek.
   */
  private int savedPosition;

  /**
   * Filled from onVideoSizeChanged; 0 until the player reports a size.
   */
  float videoHeight;
  float videoWidth;

  PlaybackState state = PlaybackState.idle;

  boolean looping = false;

  /**
   * When true, losing the surface releases the player and forgets the url and saved position.
   */
  private boolean autoRelease = true;

  private StartListener surfaceListener;

  private boolean surfaceReady = false;

  private boolean pendingPlay = false;

  public static MediaPlayer getMediaPlayer(VideoView videoView) {
    return videoView.mediaPlayer;
  }

  public static PlaybackState getState(VideoView videoView) {
    return videoView.state;
  }

  public static ProgressListener getProgressListener(VideoView videoView) {
    return videoView.progressListener;
  }

  public VideoView(Context context) {
    super(context);
    addSurfaceCallback();
  }

  public VideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    addSurfaceCallback();
  }

  private void addSurfaceCallback() {
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);
  }

  /**
   * Returns true only when prepareAsync was issued. An empty url, a surface not yet created or a
   * data-source exception all give false. Without a surface the url is stored, but nothing is
   * prepared.
   */
  public boolean play2(String videoUrl) {
    OuterAdsLog.logDebug("VideoView", "play()");
    boolean ok = false;
    if (!TextUtils.isEmpty(videoUrl)) {
      this.videoUrl = videoUrl;
      if (surfaceReady) {
        Uri uri =Uri.parse(this.videoUrl);
        if (mediaPlayer == null) {
          initMediaPlayer2();
        } else {
          // A reused player is paused, stopped and reset back to its idle state, which
          // setDataSource requires. Setting state to idle then blocks pause, resume2 and seekTo
          // until onPrepared.
          pause();
          mediaPlayer.stop();
          mediaPlayer.reset();
          state = PlaybackState.idle;
        }
        // Attaches the surface before preparing so that video frames render into this view.
        mediaPlayer.setDisplay(getHolder());
        try {
          mediaPlayer.setDataSource(getContext(), uri);
          mediaPlayer.prepareAsync();
          ok = true;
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
    return ok;
  }

  private void initMediaPlayer2() {
    OuterAdsLog.logDebug("VideoView", "initMediaPlayer()");
    // Callbacks are registered only when the player is created; a reset player keeps them.
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      state = PlaybackState.idle;
      mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
          OuterAdsLog.logDebug("VideoView", "onVideoSizeChanged() width=" + width + " height=" + height);
          if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(mp, width, height);
          }
          videoWidth = width;
          videoHeight = height;
        }
      });
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
          if (preparedListener != null) {
            preparedListener.onPrepared(mediaPlayer);
          }
          // preparedListener runs before state becomes prepare, so any resume2 or seekTo it makes
          // is still refused as idle.
          OuterAdsLog.logDebug("VideoView", "setOnPreparedListener onPrepared()");
          state = PlaybackState.prepare;
          getMediaPlayer(VideoView.this).setLooping(looping);
          // Starts playback as soon as preparation finishes, first seeking to any saved position.
          resume2();
        }
      });
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
          if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
          }
        }
      });
      mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
          if (seekListener != null) {
            seekListener.onSeekComplete(mp);
          }

        }
      });
      mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
          OuterAdsLog.logDebug("VideoView", "缓冲：" + percent + "%");

        }
      });
      mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          // Returning false, as happens when no errorListener is set, makes MediaPlayer go on to
          // call the completion listener.
          boolean result = false;
          if (errorListener != null) {
            result = errorListener.onError(mp, what, extra);
          }
          return result;
        }
      });
    }
  }

  /**
   * Returns true only if the player was playing and not idle. Pausing also cancels the pending
   * progress message.
   */
  public boolean pause() {
    boolean playing = false;
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      if (state != PlaybackState.idle) {
        mediaPlayer.pause();
        state = PlaybackState.pause;
        stopProgressUpdates();
        playing = true;
      }
    }
    return playing;
  }

  public void releaseMediaPlayer2() {
    OuterAdsLog.logDebug("VideoView", "releaseMediaPlayer()");
    if (mediaPlayer != null) {
      // Pausing first cancels progress updates. releasedListener is notified only when a player
      // existed.
      pause();
      mediaPlayer.stop();
      mediaPlayer.reset();
      mediaPlayer.release();
      mediaPlayer = null;
      state = PlaybackState.idle;
      if (releasedListener != null) {
        releasedListener.onStop();
      }
    }
  }

  public boolean resume2() {
    boolean ok = false;
    // Example: with autoRelease off, a surface destroyed at 12000 ms leaves savedPosition 12000.
    // The next successful resume2 seeks there, starts playback and clears it.
    if (mediaPlayer != null && !mediaPlayer.isPlaying() && state != PlaybackState.idle) {
      if (savedPosition > 0) {
        mediaPlayer.seekTo(savedPosition);
        savedPosition = 0;
      }
      mediaPlayer.start();
      state = PlaybackState.playing;
      startProgressUpdates();
      ok = true;
      OuterAdsLog.logDebug("VideoView", "resume() MediaPlayerState.playing");
    }
    return ok;
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    surfaceReady = true;
    if (surfaceListener != null) {
      surfaceListener.onStart();
    }

  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    OuterAdsLog.logDebug("VideoView", "surfaceChanged() width=" + i2 + " height=" + i3);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    if (mediaPlayer != null) {
      // The position is captured before any release; with autoRelease on, it is then discarded
      // along with the url.
      savedPosition = mediaPlayer.getCurrentPosition();
    }
    if (autoRelease) {
      releaseMediaPlayer2();
      videoUrl = null;
      savedPosition = 0;
    }
    if (textureDestroyListener != null) {
      textureDestroyListener.onDestroyed();
    }
    // Cleared last, so later play2 calls return false until the surface is created again.
    surfaceReady = false;
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
  }

  public void setOnCompletionListener(MediaCompletionListener listener) {
    completionListener = listener;
  }

  public void setOnSeekCompleteListener(MediaSeekListener listener) {
    this.seekListener = listener;
  }

  public void setOnPlayProgress(ProgressListener listener) {
    this.progressListener = listener;
  }

  public void setOnBufferingUpdateListener(Marker listener) {
    this.bufferingListener = listener;
  }

  public void setOnTexureViewDestroyListener(TextureDestroyListener listener) {
    this.textureDestroyListener = listener;
  }

  public void setOnMediaPreparedListener(MediaPreparedListener listener) {
    this.preparedListener = listener;
  }

  public void setOnErrorOcurredListener(MediaErrorListener listener) {
    this.errorListener = listener;
  }

  private void startProgressUpdates() {
    if (progressListener != null && progressHandler != null) {
      // Posts only when a progress listener is set.
      Message message = progressHandler.obtainMessage(1);
      progressHandler.sendMessageDelayed(message, 200);
    }
  }

  private void stopProgressUpdates() {
    if (progressHandler != null) {
      progressHandler.removeMessages(1);
    }
  }

  public void setAutoReleaseMediaPlayer(boolean autoRelease) {
    this.autoRelease = autoRelease;
  }

  public void seekTo(int progressMillis) {
    // Ignored while idle, that is before preparation completes or after release.
    if (mediaPlayer != null && state != PlaybackState.idle) {
      mediaPlayer.seekTo(progressMillis);
    }
  }

  public void setOnVideoReleasedListener(StopListener listener) {
    this.releasedListener = listener;
  }

  public void setOnVideoSizeChanged(MediaPlayer.OnVideoSizeChangedListener listener) {
    this.videoSizeListener = listener;
  }

  public void setOnSurfaceCreateListener(StartListener listener) {
    this.surfaceListener = listener;
  }

  /**
   * Mutes or unmutes the device-wide STREAM_MUSIC through AudioManager, not only this player. A
   * null context does nothing, and exceptions are printed and swallowed.
   */
  public void setMute(Context context,boolean mute) {
    if (context != null){
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      if (audioManager != null) {
        try {
          audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
