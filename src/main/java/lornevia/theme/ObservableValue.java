/*
 * Holds a value that is either set or cancelled at most once and hands that outcome to callbacks.
 * Listeners added while pending wait in waiters; setValue or cancel then runs each one's matching
 * callback and clears the queue, and listeners added afterwards run immediately. All of this
 * happens under one lock, so callbacks run on the calling thread while the lock is held.
 */
package lornevia.theme;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@KeepAnnotation
public class ObservableValue<T> implements Observable<T> {
    private final Object lock = new Object();

    protected T value;
    // 0: pending, 1: value set, -1: cancelled
    protected int state = 0;
    protected final BlockingQueue<CallbackPair> waiters = new LinkedBlockingQueue<CallbackPair>();

    public void cancel() {
        synchronized (lock) {
            // A second setValue or cancel, in either order, throws rather than changing the
            // outcome.
            if (state != 0) {
                throw new UnsupportedOperationException();
            } else {
                state = -1;
                for (CallbackPair pair : waiters) {
                    pair.onFailure.onCancelled();
                }
                waiters.clear();
            }
        }
    }

    @Override
    public void addListener(SuccessCallback<T> onSuccess, FailureCallback onFailure) {
        synchronized (lock) {
            if (state == 1) {
                onSuccess.onSuccess(value);
            } else if (state == -1) {
                onFailure.onCancelled();
            } else if (state == 0) {
                waiters.add(new CallbackPair(this, onSuccess, onFailure));
            }
        }
    }

    @Override
    public void setValue(T value) {
        synchronized (lock) {
            if (state != 0) {
                throw new UnsupportedOperationException();
            } else {
                this.value = value;
                state = 1;
                for (CallbackPair pair : waiters) {
                    pair.onSuccess.onSuccess(value);
                }

                waiters.clear();
            }
        }
    }

    public int getState() {
        return state;
    }
}
