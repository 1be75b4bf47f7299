/*
 * An eagerly created singleton that wraps a one-thread pool, so network commands and beacons run
 * one at a time in the order they were submitted.
 */
package lornevia.theme;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs submitted tasks on a single background thread
 */
public class TaskExecutor2 {
    private static TaskExecutor2 instance = new TaskExecutor2();
    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    private TaskExecutor2() {
    }

    public static TaskExecutor2 getInstance() {
        return instance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}
