/*
 * Callback that receives the value once an ObservableValue is set.
 */
package lornevia.theme;

public interface SuccessCallback<T> {
    void onSuccess(T value);
}
