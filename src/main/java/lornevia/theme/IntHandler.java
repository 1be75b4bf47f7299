package lornevia.theme;

/**
 * Receives a number from the video player each time it updates (the duration, when known).
 */
public interface IntHandler {
    void handleValue(int value);
}
