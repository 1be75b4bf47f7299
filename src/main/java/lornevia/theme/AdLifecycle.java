package lornevia.theme;

/**
 * Something that lives as long as an ad is shown.
 */
public interface AdLifecycle {
}
