/*
 * Buffers runnables until flush, then sends them on through ThreadUtils.postToMain; after the
 * first flush, execute and post forward at once. On flush, runnables from execute go before those
 * from post, each list in the order added, and later flush calls do nothing.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

@KeepAnnotation
class RunnableQueue {
    private final Object lock = new Object();

    private final List<Runnable> directRunnables = new ArrayList<Runnable>();
    private final List<Runnable> postedRunnables = new ArrayList<Runnable>();

    private boolean flushed = false;

    public RunnableQueue() {
    }

    private void runImmediately(Runnable runnable) {
        ThreadUtils.postToMain(runnable);
    }

    private void postToMainThread(Runnable runnable) {
        ThreadUtils.postToMain(runnable);
    }

    public void flush() {
        synchronized (lock) {
            // The flag makes flush one-shot, and because execute and post read it under the same
            // lock, no runnable can be added to a list after that list was emptied and then be
            // lost.
            if (!flushed) {
                for (Runnable runnable : directRunnables) {
                    runImmediately(runnable);
                }
                for (Runnable runnable : postedRunnables) {
                    postToMainThread(runnable);
                }
                directRunnables.clear();
                postedRunnables.clear();
                flushed = true;
            }
        }
    }

    /**
     * Before the first flush this only queues; after it, the runnable goes straight to
     * ThreadUtils.postToMain.
     */
    public void execute(Runnable runnable) {
        synchronized (lock) {
            if (flushed) {
                runImmediately(runnable);
            } else {
                directRunnables.add(runnable);
            }
        }
    }

    public void post(Runnable runnable) {
        synchronized (lock) {
            if (flushed) {
                postToMainThread(runnable);
            } else {
                postedRunnables.add(runnable);
            }
        }
    }
}
