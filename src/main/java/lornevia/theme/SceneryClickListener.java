package lornevia.theme;

/**
 * Click listener of a {@link SceneryView}.
 */
public interface SceneryClickListener {
}
