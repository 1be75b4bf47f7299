/*
 * Declares a contract exposing a name and an identifier string.
 */
package lornevia.theme;

public interface NetworkInfo2 {
    String getName();
    String getId();
}
