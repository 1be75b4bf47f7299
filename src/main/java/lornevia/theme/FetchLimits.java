/*
 * Holds a fetch attempt limit that defaults to two attempts.
 */
package lornevia.theme;

public class FetchLimits {
    public int maxAttempts = 2;
}
