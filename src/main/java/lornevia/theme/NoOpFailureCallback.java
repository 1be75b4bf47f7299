/*
 * Failure callback for listeners that need no action on cancellation.
 */
package lornevia.theme;

public class NoOpFailureCallback implements FailureCallback {

    @Override
    public void onCancelled() {

    }
}
