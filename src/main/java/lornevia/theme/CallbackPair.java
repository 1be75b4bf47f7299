/*
 * Holds the success and failure callbacks of one listener waiting on an ObservableValue.
 */
package lornevia.theme;

class CallbackPair {
    public final SuccessCallback onSuccess;
    public final FailureCallback onFailure;

    public CallbackPair(ObservableValue owner, SuccessCallback onSuccess, FailureCallback onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }
}
