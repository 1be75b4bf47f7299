/*
 * Republishes identifiers from the generated R.id class as public int constants of one final
 * class, each named exactly like its R.id field and kept in alphabetical order. The constants are
 * plain ints with no link to any layout, so findViewById with one of them returns null when the
 * inflated layout has no view with that id.
 */
package lornevia.theme;

public final class ViewIds {

    public static final int ad_dialogview = R.id.ad_dialogview;

    /**
     * Same name as StringIds.btn_download but read from R.id, so the two constants belong to
     * different resource types and are not interchangeable.
     */
    public static final int btn_download = R.id.btn_download;

    public static final int btn_download_shimmer = R.id.btn_download_shimmer;

    public static final int center = R.id.center;

    public static final int center_crop = R.id.center_crop;

    public static final int center_inside = R.id.center_inside;

    /**
     * Sorting goes by characters, not by number, so cw_90 comes after cw_270; a new entry goes by
     * the same character order.
     */
    public static final int cw_0 = R.id.cw_0;

    public static final int cw_180 = R.id.cw_180;

    public static final int cw_270 = R.id.cw_270;

    public static final int cw_90 = R.id.cw_90;

    public static final int dialog_btn_text = R.id.dialog_btn_text;

    public static final int dialog_close = R.id.dialog_close;

    public static final int dialog_content = R.id.dialog_content;

    public static final int dialog_jump_view = R.id.dialog_jump_view;

    public static final int dialog_title = R.id.dialog_title;

    public static final int distance_between_line_one = R.id.distance_between_line_one;

    public static final int distance_between_line_three = R.id.distance_between_line_three;

    public static final int distance_between_line_two = R.id.distance_between_line_two;

    public static final int fit_center = R.id.fit_center;

    public static final int fit_end = R.id.fit_end;

    public static final int fit_start = R.id.fit_start;

    public static final int fit_xy = R.id.fit_xy;

    public static final int fl_content_contianer = R.id.fl_content_contianer;

    /**
     * The qualified R here reaches the same class as the bare R used everywhere else in this
     * class.
     */
    public static final int gif = lornevia.theme.R.id.gif;

    /**
     * gif, gif_cover, gif_view, gifview and gifview2 are five separate ids; mixing up gif_view and
     * gifview in a lookup finds a different view or none.
     */
    public static final int gif_cover = R.id.gif_cover;

    public static final int gif_view = R.id.gif_view;

    public static final int gifview = R.id.gifview;

    public static final int gifview2 = R.id.gifview2;

    public static final int grid_pop_layout = R.id.grid_pop_layout;

    public static final int image_header = R.id.image_header;

    public static final int img_close = R.id.img_close;

    public static final int install_btn_textview = R.id.install_btn_textview;

    public static final int iv_ad_flag = R.id.iv_ad_flag;

    public static final int iv_ad_icon = R.id.iv_ad_icon;

    public static final int iv_ad_next = R.id.iv_ad_next;

    public static final int iv_back = R.id.iv_back;

    public static final int iv_banner = R.id.iv_banner;

    public static final int iv_big_image = R.id.iv_big_image;

    public static final int jump_to_google_play = R.id.jump_to_google_play;

    public static final int linear = R.id.linear;

    public static final int ll_title_container = R.id.ll_title_container;

    public static final int matrix = R.id.matrix;

    /**
     * The four notification_ ids (button, content, icon and title) are separate constants from the
     * dialog_ ids above, even though the names are similar.
     */
    public static final int notification_button = R.id.notification_button;

    public static final int notification_content = R.id.notification_content;

    public static final int notification_icon = R.id.notification_icon;

    public static final int notification_title = R.id.notification_title;

    public static final int pd_bannerContainer = R.id.pd_bannerContainer;

    public static final int pd_bannerTitle = R.id.pd_bannerTitle;

    public static final int pd_bannerViewPager = R.id.pd_bannerViewPager;

    public static final int pd_circleIndicator = R.id.pd_circleIndicator;

    public static final int pd_container = R.id.pd_container;

    public static final int pd_indicatorInside = R.id.pd_indicatorInside;

    public static final int pd_item_desc = R.id.pd_item_desc;

    public static final int pd_item_img = R.id.pd_item_img;

    public static final int pd_item_install = R.id.pd_item_install;

    public static final int pd_item_label = R.id.pd_item_label;

    public static final int pd_item_title = R.id.pd_item_title;

    public static final int pd_numIndicator = R.id.pd_numIndicator;

    /**
     * pd_indicatorInside, pd_numIndicator and pd_numIndicatorInside are three distinct ids whose
     * names differ only by a prefix or a suffix, so check the exact name when adding a lookup.
     */
    public static final int pd_numIndicatorInside = R.id.pd_numIndicatorInside;

    public static final int pd_titleView = R.id.pd_titleView;

    public static final int play_or_pause = R.id.play_or_pause;

    public static final int radial = R.id.radial;

    public static final int restart = R.id.restart;

    public static final int reverse = R.id.reverse;

    public static final int rl_style_1 = R.id.rl_style_1;

    /**
     * rl_style_1, rl_style_1_container and rl_style_2 are three separate ids, so rl_style_1 and
     * its container do not share an id.
     */
    public static final int rl_style_1_container = R.id.rl_style_1_container;

    public static final int rl_style_2 = R.id.rl_style_2;

    public static final int scenery_btn_bg = R.id.scenery_btn_bg;

    public static final int shimmer_btn_bg = R.id.shimmer_btn_bg;

    public static final int special_grid_detail_ad = R.id.special_grid_detail_ad;

    public static final int special_grid_detail_notify_choice = R.id.special_grid_detail_notify_choice;

    public static final int special_grid_detail_notify_layout = R.id.special_grid_detail_notify_layout;

    /**
     * notify_choice and notify_not_choice differ only by not_, so swapping one for the other still
     * compiles.
     */
    public static final int special_grid_detail_notify_not_choice = R.id.special_grid_detail_notify_not_choice;

    public static final int special_grid_detail_notify_tx = R.id.special_grid_detail_notify_tx;

    public static final int translucent_view = R.id.translucent_view;

    public static final int tv_ad_decs = R.id.tv_ad_decs;

    public static final int tv_decs = R.id.tv_decs;

    public static final int tv_tip = R.id.tv_tip;

    public static final int tv_titl_name = R.id.tv_titl_name;

    /**
     * The six video_ ids close the alphabetical list, so a new id that sorts after video_view goes
     * at the very end.
     */
    public static final int video_container = R.id.video_container;

    public static final int video_cover = R.id.video_cover;

    public static final int video_layout = R.id.video_layout;

    public static final int video_mute = R.id.video_mute;

    public static final int video_seekBar = R.id.video_seekBar;

    public static final int video_view = R.id.video_view;
}
