package lornevia.theme;

/**
 * The outcome of a queued request: a parsed result, or an error. An intermediate result is
 * followed by another one for the same request.
 */
public class RequestResult<T> {
    final T result;
    final RequestError error;
    boolean intermediate;

    private RequestResult(T result, RequestError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> RequestResult<T> success(T result) {
        return new RequestResult<T>(result, null);
    }

    public static <T> RequestResult<T> error(RequestError error) {
        return new RequestResult<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
