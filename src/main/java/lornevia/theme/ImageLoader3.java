package lornevia.theme;

/**
 * The name the outer-ad views use for ImageLoader4.
 */
public class ImageLoader3 extends ImageLoader4 {
}
