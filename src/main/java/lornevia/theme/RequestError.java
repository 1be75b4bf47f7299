package lornevia.theme;

/**
 * Why a queued request failed.
 */
public class RequestError extends Exception {
    public RequestError(String message) {
        super(message);
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
