package lornevia.theme;

/**
 * Source of the values a {@link SceneSnapshot} is built from.
 */
public interface SceneValueProvider {
    void refresh();

    double getPrimaryValue();

    double getSecondaryValue();
}
