/*
 * A NullPointerException subtype that declares no members, so it has only the default constructor.
 */
package lornevia.theme;

public final class NullValueException extends NullPointerException {
}
