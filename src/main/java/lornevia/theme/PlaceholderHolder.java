package lornevia.theme;

/**
 * 占位class
 */
public final class PlaceholderHolder {
}
