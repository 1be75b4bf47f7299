/*
 * Declares a single check for whether the scenery window is enabled.
 */
package lornevia.theme;

public interface SceneryWindowChecker {
    boolean isWindowEnabled();
}
