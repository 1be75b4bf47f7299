package lornevia.theme;

/**
 * Hears a click on a native video's player view.
 */
public interface VideoClickListener {
    void onClick(PlayerBackend player);
}
