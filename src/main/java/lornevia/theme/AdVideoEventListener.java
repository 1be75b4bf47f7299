package lornevia.theme;

import java.util.List;

/**
 * Playback events of the SDK's video ads (start, quartiles, completion, pause and resume, mute,
 * skip, progress tracking urls), heard through VideoProgressTracker or a view's player. Each
 * listener overrides the events it needs.
 */
public interface AdVideoEventListener {
    default void onStart() {
    }

    default void onStarted() {
    }

    default void onFirstQuartile() {
    }

    default void onMidpoint() {
    }

    default void onThirdQuartile() {
    }

    default void onComplete() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void onPlay() {
    }

    default void onBuffering() {
    }

    default void onMute() {
    }

    default void onUnmute() {
    }

    default void onSkip() {
    }

    default void onDismiss() {
    }

    default void onFullscreen() {
    }

    default void onExitFullscreen() {
    }

    default void onPlayerReady() {
    }

    default void onProgressUrls(List<String> urls) {
    }

    default void onTrackingUrls(List<String> urls) {
    }
}
