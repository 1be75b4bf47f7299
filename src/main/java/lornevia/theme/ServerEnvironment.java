/*
 * Ordinals index the per-environment arrays in BuildConstants and AppSettings, which must keep
 * matching order and length.
 */
package lornevia.theme;

public enum ServerEnvironment {
    GLOBAL_DEVELOP,
    GLOBAL_PRODUCTION,
}
