package lornevia.theme;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed by set or cancel. Listeners run once it completes, at once if it already has.
 */
public class SettableFuture<V> implements ListenableFuture<V> {
    private final Object lock = new Object();
    private final List<Runnable> listeners = new ArrayList<Runnable>();
    private boolean done;
    private boolean cancelled;
    private V value;

    public void set(V value) {
        complete(value, false);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(null, true);
    }

    private boolean complete(V value, boolean cancel) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (done) {
                return false;
            }
            this.value = value;
            this.cancelled = cancel;
            this.done = true;
            lock.notifyAll();
            toRun = new ArrayList<Runnable>(listeners);
            listeners.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
        return true;
    }

    @Override
    public void addListener(Runnable runnable) {
        synchronized (lock) {
            if (!done) {
                listeners.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    @Override
    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    @Override
    public boolean isDone() {
        synchronized (lock) {
            return done;
        }
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        synchronized (lock) {
            while (!done) {
                lock.wait();
            }
            return result();
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (lock) {
            while (!done) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                TimeUnit.NANOSECONDS.timedWait(lock, left);
            }
            return result();
        }
    }

    private V result() {
        if (cancelled) {
            throw new CancellationException();
        }
        return value;
    }
}
