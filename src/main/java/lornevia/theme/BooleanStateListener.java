package lornevia.theme;

/**
 * Told when a state is switched on or off.
 */
public interface BooleanStateListener {
    void onStateChanged(boolean enabled);
}
