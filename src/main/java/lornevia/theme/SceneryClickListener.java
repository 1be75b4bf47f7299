package lornevia.theme;

/**
 * Click listener of a {@link SceneryView}.
 */
public interface SceneryClickListener {
    void onButtonClick(SceneryView view);

    void onCloseClick(SceneryView view);
}
