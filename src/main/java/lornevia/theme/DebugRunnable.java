package lornevia.theme;

import android.util.Log;

/**
 * Wraps a task posted by ThreadUtils in debug builds and logs how long it ran.
 */
public class DebugRunnable implements Runnable {
    private final Runnable task;

    public DebugRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        task.run();
        Log.d("DebugRunnable", task + " ran " + (System.currentTimeMillis() - start) + " ms");
    }
}
