package lornevia.theme;

/**
 * View ids of the outer-ad card, grid card and notification layouts.
 */
public class AdViewIds {
    public static final int ad_close = R.id.ad_close;
    public static final int ad_container = R.id.ad_container;
    public static final int ad_desc = R.id.ad_desc;
    public static final int ad_dl = R.id.ad_dl;
    public static final int ad_icon = R.id.ad_icon;
    public static final int ad_image = R.id.ad_image;
    public static final int ad_image_shadow = R.id.ad_image_shadow;
    public static final int ad_label_rect = R.id.ad_label_rect;
    public static final int ad_label_triangle = R.id.ad_label_triangle;
    public static final int ad_title = R.id.ad_title;
    public static final int du_media_view = R.id.du_media_view;
    public static final int gif = R.id.gif;
    public static final int gif_cover = R.id.gif_cover;
    public static final int gif_view = R.id.gif_view;
    public static final int outer_ad_facebook_left_logo = R.id.outer_ad_facebook_left_logo;
    public static final int outer_ad_left_logo = R.id.outer_ad_left_logo;
    public static final int play_or_pause = R.id.play_or_pause;
    public static final int splash_ad_facebook_left_logo = R.id.splash_ad_facebook_left_logo;
    public static final int splash_ad_left_logo = R.id.splash_ad_left_logo;
    public static final int video_container = R.id.video_container;
    public static final int video_cover = R.id.video_cover;
    public static final int video_mute = R.id.video_mute;
    public static final int video_seekBar = R.id.video_seekBar;
    public static final int video_view = R.id.video_view;
}
