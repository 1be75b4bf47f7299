package lornevia.theme;

/**
 * How an exception is recorded as suppressed by another: here with Throwable.addSuppressed.
 */
class SuppressionStrategy {
    static final SuppressionStrategy strategy = new SuppressionStrategy();

    void addSuppressed(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
