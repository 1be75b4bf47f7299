package lornevia.theme;

/**
 * Result of one ad request of the SDK: started, then succeeded with a status and the result, or
 * failed with a status and a message.
 */
public interface AdLoadCallback<T> {

    void onStart();

    void onSuccess(int status, T result);

    void onFail(int status, String message);
}
