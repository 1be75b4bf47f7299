package lornevia.theme;

/**
 * Wraps the web view client of an ad web view.
 */
public interface ClientWrapper {
}
