/*
 * View categories: unknown, splash, stream and native, with no parser here.
 */
package lornevia.theme;

public enum ViewType {
    UNKNOWN,
    SPLASH,
    STREAM,
    NATIVE
}
