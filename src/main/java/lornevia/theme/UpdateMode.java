/*
 * Lists two update modes, NONE and LATEST, with no behavior attached.
 */
package lornevia.theme;

public enum UpdateMode {
    NONE,
    LATEST
}
