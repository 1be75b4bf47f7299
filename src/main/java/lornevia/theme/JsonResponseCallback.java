package lornevia.theme;

/**
 * Result of HttpClient.request: an answer with its HTTP status, or a failure (status -1 when no
 * answer came).
 */
public interface JsonResponseCallback {

    void onResponse(int status, HttpResponse response);

    void onFailure(int status, String message);
}
