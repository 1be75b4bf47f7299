/*
 * A RuntimeException subtype with only the default constructor, so no message can be passed.
 */
package lornevia.theme;

public final class StateException extends RuntimeException {
}
