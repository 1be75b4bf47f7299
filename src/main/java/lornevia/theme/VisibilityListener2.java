package lornevia.theme;

/**
 * Told by a VisibilityTracker when its view shows on screen (with the command string the widget
 * passes to its page) and when it leaves the screen again.
 */
public interface VisibilityListener2 {

    void onVisible(String commands);

    void onInvisible();
}
