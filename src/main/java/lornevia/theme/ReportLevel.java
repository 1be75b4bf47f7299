package lornevia.theme;

/**
 * Log levels of the video-ad SDK, most verbose first.
 */
public enum ReportLevel {
    V,
    D,
    I,
    W,
    E
}
