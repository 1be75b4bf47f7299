package lornevia.theme;

/**
 * The name the outer-ad views use for ImageLoaderProvider.
 */
public class ImageLoader3 extends ImageLoaderProvider {
}
