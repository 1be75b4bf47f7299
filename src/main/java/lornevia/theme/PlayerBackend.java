package lornevia.theme;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;

/**
 * A video player as VideoPlayer drives it: a MediaPlayer (VideoPlayerCallbacks) or a VPAID page
 * (VpaidWebPlayer). ERROR and COMPLETED are marker values passed where a player is expected, to
 * tell an error end from a completed one.
 */
public interface PlayerBackend {
    PlayerBackend ERROR = new VideoPlayerCallbacks();
    PlayerBackend COMPLETED = new VideoPlayerCallbacks();

    void play();

    void pause();

    void stop();

    void rewind();

    void seekTo(int ms);

    void setVideoPath(String path);

    void prepareAsync();

    void setSurface(Surface surface);

    void setSurfaceHolder(SurfaceHolder holder);

    void setFileDescriptor(FileDescriptor fd);

    void setVolume(float leftVolume, float rightVolume);

    void setAutoStart(boolean auto);

    void setErrorListener(OnErrorListener listener);

    void setCompleteListener(OnCompleteListener listener);

    void setPreparedListener(OnPreparedListener listener);

    int getDuration();

    int getProgress();

    boolean isPlaying();

    boolean isLive();

    void setDisplayMode(int displayMode);

    void release();

    /** True once released (or failed for good); such a player does nothing more. */
    boolean isDestroyed();
}
