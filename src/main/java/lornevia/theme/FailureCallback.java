/*
 * Callback run when an awaited ObservableValue is cancelled instead of set.
 */
package lornevia.theme;

public interface FailureCallback {
    void onCancelled();
}
