/*
 * Declares an empty interface; implementing it adds no required methods.
 */
package lornevia.theme;

public interface AdCallback3 {
}
