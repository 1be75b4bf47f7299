package lornevia.theme;

/**
 * The web view client of an ad web view.
 */
public interface AdClient {
}
