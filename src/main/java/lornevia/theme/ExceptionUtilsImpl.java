/*
 * A final class that adds no members and inherits addSuppressed from ExceptionUtils.
 */
package lornevia.theme;

public final class ExceptionUtilsImpl extends ExceptionUtils {
}
