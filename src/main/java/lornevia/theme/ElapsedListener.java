/*
 * Callback that a TimeoutTrigger fires on each tick after its timeout.
 */
package lornevia.theme;

public interface ElapsedListener {
    void onElapsed();
}
