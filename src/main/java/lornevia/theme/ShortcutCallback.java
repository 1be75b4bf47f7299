package lornevia.theme;

/**
 * Outcome of a shortcut request.
 */
public interface ShortcutCallback {
    void onSuccess();

    void onFailure();
}
