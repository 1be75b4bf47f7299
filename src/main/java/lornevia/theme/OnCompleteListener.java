/*
 * Callback fired when a PlayerBackend finishes playing its content.
 */
package lornevia.theme;

public interface OnCompleteListener {
    void onComplete(PlayerBackend player);
}
