/*
 * Delivers request results and errors by posting them to a given Handler, so the delivery work
 * runs on that handler's thread instead of the caller's. Both paths record a marker on the request
 * and hand a ResponseDeliveryRunnable to the wrapping executor.
 */
package lornevia.theme;

import android.os.Handler;

import java.util.concurrent.Executor;

public class HandlerResponseDelivery implements ResponseDispatcher {

    private final Executor executor;

    public HandlerResponseDelivery(final Handler handler) {
        // The executor queues each command on the handler, in posting order.
        this.executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void deliverResponse(final QueuedRequest<?> request, final RequestResult<?> response) {
        deliverResponse(request, response, null);
    }

    @Override
    public void deliverResponse(final QueuedRequest<?> request, final RequestResult<?> response, Runnable runnable) {
        // The request is marked delivered before posting, so the flag is already set when the
        // queued runnable runs.
        request.markDelivered();
        request.addMarker("post-response");
        executor.execute(new ResponseDeliveryRunnable(this, request, response, runnable));
    }

    @Override
    public void deliverError(QueuedRequest<?> request, RequestError error) {
        // Unlike the response path, errors do not mark the request delivered; the error is wrapped
        // in an error RequestResult so one runnable type handles both.
        request.addMarker("post-error");
        final RequestResult<?> response = RequestResult.error(error);
        executor.execute(new ResponseDeliveryRunnable(this, request, response, null));
    }
}
