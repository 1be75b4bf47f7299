/*
 * Callback contract for a view that renders an ad. AdViewTracker calls these methods to push
 * playback state, progress, volume, duration, click and tracking URLs, and attach, detach and
 * release events. In return, an implementer reports whether it is attached and whether auto-play
 * applies to it. It also supplies a short text description that the tracker adds to its log
 * output.
 */
package lornevia.theme;

import android.view.View;

public interface AdViewListener
{
    boolean isViewAttached();
    void onStop();
    void onResume(int progress);
    void onPause(int progress);
    void onBuffering(int progress);
    void onPlay(int progress);
    void onVideoLoaded();

    void onViewAttached(View container);
    void onViewDetached(View container);

    void onProgress(int progress);
    void onAutoPlayChanged(boolean autoPlay);

    void onDurationChanged(int duration);
    void onDurationReport(int duration);
    void onClickUrlChanged(String url);
    void onTrackingUrlChanged(String url);

    void onVolumeStart(int progress, double volume);
    void onVolumeProgress(int progress, double volume);
    void onVolumeChanged(int progress, double volume);

    void onProgressUpdate(int progress);
    void onClick();
    void onDismiss();

    void onRelease();

    boolean isAutoPlayEnabled();
    String describe();
}
