/*
 * Lifecycle states of a creative: needed, ready, or marked deleted.
 */
package lornevia.theme;

public enum CreativeState {
    NEED_CREATIVE,
    READY,
    MARK_DELETED
}
