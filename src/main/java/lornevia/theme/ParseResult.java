package lornevia.theme;

/**
 * The listener an AdItem carries for its owner; the SDK calls nothing on it here.
 */
public interface ParseResult {
}
