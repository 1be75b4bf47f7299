/*
 * Callback fired once a PlayerBackend is ready to play.
 */
package lornevia.theme;

public interface OnPreparedListener {
    public void onPrepared(PlayerBackend player);
}
