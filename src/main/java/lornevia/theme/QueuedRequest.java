package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * A request waiting for its result, which is handed to deliverResponse or deliverError. Markers
 * record the steps it went through.
 */
public abstract class QueuedRequest<T> {
    private final List<String> markers = new ArrayList<String>();
    private boolean delivered;
    private boolean canceled;
    private boolean finished;

    public void addMarker(String marker) {
        synchronized (markers) {
            markers.add(marker);
        }
    }

    public void markDelivered() {
        delivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return delivered;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * The request is done; tag names the last step.
     */
    void finish(String tag) {
        addMarker(tag);
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    protected abstract void deliverResponse(T response);

    protected void deliverError(RequestError error) {
    }
}
