package lornevia.theme;

/**
 * Dimension ids of the outer-ad cards.
 */
public class AdDimenRes {
    public static final int exit_card_padding = R.dimen.exit_card_padding;
    public static final int facebook_ad_choice_margin_top = R.dimen.facebook_ad_choice_margin_top;
    public static final int grid_splash_big_card_ad_dl_margin_bottom = R.dimen.grid_splash_big_card_ad_dl_margin_bottom;
    public static final int notification_big_image_height = R.dimen.notification_big_image_height;
    public static final int notification_card_magin_boundry = R.dimen.notification_card_magin_boundry;
}
