package lornevia.theme;

/**
 * The frame an ad web view shows its expanded content in.
 */
public interface AdOverlay {
}
