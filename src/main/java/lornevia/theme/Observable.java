/*
 * Value holder that can be set and reports it to registered callbacks.
 */
package lornevia.theme;

public interface Observable<T> {
    void addListener(SuccessCallback<T> succeessCallback, FailureCallback failureCallback);

    void setValue(T value);
}
