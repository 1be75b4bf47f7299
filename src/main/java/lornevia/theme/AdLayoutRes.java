package lornevia.theme;

/**
 * Layout ids of the outer-ad cards, the grid cards and the notification ad.
 */
public class AdLayoutRes {
    public static final int ad_fullscreen_card_layout = R.layout.ad_fullscreen_card_layout;
    public static final int ad_interstitial_card_layout = R.layout.ad_interstitial_card_layout;
    public static final int ad_notification = R.layout.ad_notification;
    public static final int ad_notification_big_image = R.layout.ad_notification_big_image;
    public static final int ad_notification_card_layout = R.layout.ad_notification_card_layout;
    public static final int ad_popup_card_layout = R.layout.ad_popup_card_layout;
    public static final int ad_splash_fullscreen_card_layout = R.layout.ad_splash_fullscreen_card_layout;
    public static final int grid_big_fullscreen_card_layout = R.layout.grid_big_fullscreen_card_layout;
    public static final int grid_fullscreen_card_layout = R.layout.grid_fullscreen_card_layout;
    public static final int outer_grid_big_video_controller = R.layout.outer_grid_big_video_controller;
    public static final int outer_grid_gif_controller = R.layout.outer_grid_gif_controller;
    public static final int outer_grid_video_controller = R.layout.outer_grid_video_controller;
}
