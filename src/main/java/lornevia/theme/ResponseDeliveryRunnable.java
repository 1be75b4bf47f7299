package lornevia.theme;

/**
 * Delivers one result to its request on the delivery thread, then runs the follow-up runnable.
 * A request canceled meanwhile gets nothing.
 */
class ResponseDeliveryRunnable implements Runnable {
    private final ResponseDispatcher delivery;
    private final QueuedRequest request;
    private final RequestResult response;
    private final Runnable runnable;

    ResponseDeliveryRunnable(ResponseDispatcher delivery, QueuedRequest request, RequestResult response, Runnable runnable) {
        this.delivery = delivery;
        this.request = request;
        this.response = response;
        this.runnable = runnable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        if (request.isCanceled()) {
            request.finish("canceled-at-delivery");
            return;
        }
        if (response.isSuccess()) {
            request.deliverResponse(response.result);
        } else {
            request.deliverError(response.error);
        }
        if (response.intermediate) {
            request.addMarker("intermediate-response");
        } else {
            request.finish("done");
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
