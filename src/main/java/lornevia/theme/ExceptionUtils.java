/*
 * Passes each pair of cause and suppressed exception to the strategy object held in
 * SuppressionStrategy.strategy.
 */
package lornevia.theme;

class ExceptionUtils {

    public static final void addSuppressed(Throwable cause, Throwable exception) {
        SuppressionStrategy.strategy.addSuppressed(cause, exception);
    }
}
