package lornevia.theme;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

import org.json.JSONObject;

/**
 * The native player behind VideoPlayer: an android.media.MediaPlayer made on first use and
 * dropped by release, so the next source gets a fresh one. Its callbacks reach the player's
 * listeners with this object as the player.
 */
public class VideoPlayerCallbacks implements PlayerBackend, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer = null;
    private boolean prepared = false;
    private boolean autoStart = false;
    private Surface surface = null;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private OnErrorListener errorListener = null;
    private OnCompleteListener completeListener = null;
    private OnPreparedListener preparedListener = null;

    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setVolume(leftVolume, rightVolume);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            prepared = false;
        }
        return mediaPlayer;
    }

    @Override
    public void play() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    @Override
    public void rewind() {
        seekTo(0);
    }

    @Override
    public void seekTo(int ms) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    @Override
    public void setVideoPath(String path) {
        try {
            player().setDataSource(path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareAsync() {
        player().prepareAsync();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        player().setDisplay(holder);
    }

    @Override
    public void setFileDescriptor(FileDescriptor fd) {
        try {
            player().setDataSource(fd);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /** With auto start the video plays as soon as it is prepared. */
    @Override
    public void setAutoStart(boolean auto) {
        this.autoStart = auto;
    }

    @Override
    public void setErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    public void setPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getProgress() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public void setDisplayMode(int displayMode) {
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    @Override
    public boolean isDestroyed() {
        return mediaPlayer == null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (autoStart) {
            mp.start();
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completeListener != null) {
            completeListener.onComplete(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (errorListener != null) {
            try {
                errorListener.onError(this, new JSONObject().put("what", what).put("extra", extra));
            } catch (Exception e) {
                Logger4.error(e);
            }
        }
        return true;
    }
}
