package lornevia.theme;

/**
 * Single-result callback; IplLib posts these results on the main thread.
 */
public interface ResultCallback<T> {

    /**
     * call back for routine result
     *
     * @param result the result
     */
    void onResult(T result);
}
