package lornevia.theme;

/**
 * The SDK's clock as the ad cache sees it: the current time and the last time recorded under a
 * key (0 when none).
 */
public interface TimeSource {
    long getNow();

    long getTimeFor(String key);
}
