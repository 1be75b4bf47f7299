package lornevia.theme;

/**
 * What an ad page shows: a big image, a gif or a video.
 */
public enum RecommendCase {
    RECOMMEND_CASE_BIGBITMAP,
    RECOMMEND_CASE_GIF,
    RECOMMEND_CASE_VIDEO
}
