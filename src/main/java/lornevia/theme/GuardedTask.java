package lornevia.theme;

/**
 * Wraps execute() so no Throwable escapes run(). Any failure goes to ErrorReporter together with
 * the dispatcher given at construction.
 */
public abstract class GuardedTask implements Runnable {
    private EventDispatcher reporter;

    public GuardedTask() {
    }

    /**
     * Constructor with a parameter that passes the {@link EventDispatcher}
     * 
     * @param dispatcher
     *            the {@link EventDispatcher} is used to {@code reportError}
     */
    public GuardedTask(EventDispatcher dispatcher) {
        this.reporter = dispatcher;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable t) {
            reportError(t);
        } finally {
            // Runs after success or failure and drops the dispatcher, so running the same task
            // again reports errors with a null dispatcher.
            release();
        }
    }

    /**
     * Override this and its own work here
     */
    public abstract void execute();

    /**
     * report the error with the {@link EventDispatcher} param
     * 
     * @param t
     *            the any error
     */
    public void reportError(Throwable t) {
        ErrorReporter.report(reporter, t);
    }

    /**
     * release itself and let it GC
     */
    public void release() {
        reporter = null;
    }
}
