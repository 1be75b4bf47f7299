package lornevia.theme;

/**
 * Hands the results of queued requests back to the requests' listeners.
 */
public interface ResponseDispatcher {
    void deliverResponse(QueuedRequest<?> request, RequestResult<?> response);

    /**
     * runnable, when not null, runs after the response has been delivered.
     */
    void deliverResponse(QueuedRequest<?> request, RequestResult<?> response, Runnable runnable);

    void deliverError(QueuedRequest<?> request, RequestError error);
}
