/*
 * Empty final class with no fields, methods or constructors declared.
 */
package lornevia.theme;

public final class NoOp {
}
