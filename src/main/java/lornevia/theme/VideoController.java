package lornevia.theme;

/**
 * Controls the video of an ad.
 */
public interface VideoController {
}
