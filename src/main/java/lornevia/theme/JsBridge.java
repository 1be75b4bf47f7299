package lornevia.theme;

/**
 * The bridge between an ad's JavaScript and the app.
 */
public interface JsBridge {
}
