/*
 * Declares an empty public class with no fields or methods of its own.
 */
package lornevia.theme;

public class EmptyVideoHolder {
}
