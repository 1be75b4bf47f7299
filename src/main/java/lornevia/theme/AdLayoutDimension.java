/*
 * Names layout measurements for ad views, grouped by Javadoc headings into panoramic, arrive page,
 * countdown, audio, engage, app image, rotate, marquee, sponsor icon and splash sets. The
 * constants carry no values of their own. Their ordinals follow declaration order, so inserting a
 * constant shifts every later ordinal.
 */
package lornevia.theme;

public enum AdLayoutDimension {

    /**
     * Panoramic Action Button
     */
    PANORAMIC_ACTION_BUTTOM_WIDTH,
    PANORAMIC_ACTION_BUTTOM_HEIGHT,

    /**
     * Panoramic Close
     */
    PANORAMIC_CLOSE_SIZE,

    /**
     * Arrive Page dimension
     */
    ARRIVE_TOP_MARGIN,
    REPLAY_TOP_MARGIN,

    /**
     * A Javadoc comment attaches only to the declaration right after it, so these constants and
     * REPLAY_TOP_MARGIN above carry no group heading of their own.
     */
    G_SKIP_WIDTH,
    G_SKIP_HEIGHT,
    ARRIVE_WIDTH,
    ARRIVE_HEIGHT,

    CONTENT_WIDTH,
    CONTENT_HEIGHT,
    IMAGE_GENERAL_HEIGHT,

    REPLAY_WIDTH,
    REPLAY_HEIGHT,

    /**
     * Common Countdown
     */
    G_COUNTDOWN_SIDE_MARGIN,
    G_COUNTDOWN_TEXT_SIZE,
    G_COUNTDOWN_TEXT_WIDTH,

    S2_ROTATE_COUNTDOWN_TEXT_HEIGHT,

    /**
     * Common Audio
     */
    G_AUDIO_SIDE_MARGIN,
    G_AUDIO_WAVE_HEIGHT,

    G_AUDIO_MIN_HEIGHT,
    G_AUDIO_MAX_HEIGHT,
    G_AUDIO_SHDOW_SIZE,
    G_AUDIO_LONG_BAR_WIDTH,

    /**
     * Engage button dimension
     */
    G_ENGAGE_WIDTH,
    G_ENGAGE_HEIGHT,
    G_AUDIO_TUTORIAL_SIZE,


    /**
     * App Image Dimension
     */
    APP_IMAGE_HEIGHT,
    APP_IMAGE_MASK_HEIGHT,
    APP_IMAGE_INSTALL_HEIGHT,
    APP_IMAGE_INFO_AREA_HEIGHT,
    APP_IMAGE_APP_ICON_WIDTH,
    APP_IMAGE_APP_ICON_HEIGHT,
    APP_IMAGE_APP_ICON_SIDE_MARGIN,
    APP_IMAGE_APP_INFO_TEXT_MARGIN,
    APP_IMAGE_APP_COMMENT_TITLE_TEXT_SIZE,
    APP_IMAGE_APP_INFO_TEXT_WIDTH,
    APP_IMAGE_APP_DESC_TEXT_SIZE,
    APP_IMAGE_APP_NAME_TEXT_SIZE,

    /**
     * Rotate Ad Dimension
     */
    ROTATE_VIDEO_WIDTH,
    ROTATE_VIDEO_HEIGHT,
    ROTATE_VIDEO_MARGIN_TOP,
    ROTATE_VIDEO_BORDER_WIDTH,
    ROTATE_VIDEO_BORDER_HEIGHT,
    ROTATE_VIDEO_BORDER_MARGIN_TOP,

    ROTATE_AUDIO_TUTORIAL_SIZE,
    ROTATE_AUDIO_TUTORIAL_TOP_MARGIN,

    /** Marquee Ad Dimension */
    MARQUEE_PADDING, MARQUEE_PADDING_RIGHT,
    MARQUEE_TEXT_SIZE,
    MARQUEE_TAG_WIDTH, MARQUEE_TAG_HEIGHT, MARQUEE_TAG_MARGIN_LEFT, MARQUEE_TAG_MARGIN_TOP,
    MARQUEE_TEXT_WIDTH,

    /**
     * Sponsor icon
     */
    AD_SPONSOR_ICON_W, AD_SPONSOR_ICON_H, AD_SPONSOR_ICON_MG,

    /**
     * Splash speaker
     */
    SPLASH_SPEAKER_WIDTH, SPLASH_SPEAKER_HEIGHT, SPLASH_SPEAKER_LEFT_MARGIN, SPLASH_SPEAKER_TOP_MARGIN,

    /**
     * Splash wifi tag
     */
    SPLASH_WIFI_TAG_WIDTH, SPLASH_WIFI_TAG_HEIGHT, SPLASH_WIFI_TAG_TOP_MARGIN,
}
