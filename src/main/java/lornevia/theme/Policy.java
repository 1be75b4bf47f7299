package lornevia.theme;

/**
 * The last thing asked of the shared video player.
 */
public enum Policy {
    PLAY,
    PAUSE
}
