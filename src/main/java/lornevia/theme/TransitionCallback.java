/*
 * Told when a texture switch's transform animation starts and when it ends.
 */
package lornevia.theme;

public interface TransitionCallback {
    void onTransitionStart();
    void onTransitionEnd();
}
