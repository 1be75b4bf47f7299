package lornevia.theme;

/**
 * Metadata an ad reports about itself.
 */
public interface AdMetadata {
}
