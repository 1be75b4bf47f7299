package lornevia.theme;

/**
 * Drawable ids of the scenery, grid banner and video views. Each field copies the matching
 * R.drawable value when this class is first loaded.
 */
public final class SceneryDrawableRes {

    public static final int pd_select_radius = R.drawable.pd_select_radius;

    public static final int pd_unselect_radius = R.drawable.pd_unselect_radius;

    public static final int scenery_blue_gradient_btn = R.drawable.scenery_blue_gradient_btn;

    public static final int scenery_dl_netsafe_icon = R.drawable.scenery_dl_netsafe_icon;

    public static final int scenery_dl_phonetemp_icon = R.drawable.scenery_dl_phonetemp_icon;

    public static final int scenery_magic_pic_title = R.drawable.scenery_magic_pic_title;

    public static final int scenery_orange_gradient_btn = R.drawable.scenery_orange_gradient_btn;

    public static final int scenery_switch_app_dialog_title_advanced =
            R.drawable.scenery_switch_app_dialog_title_advanced;

    public static final int scenery_uninstall_dialog_left = R.drawable.scenery_uninstall_dialog_left;

    public static final int scenery_violet_gradient_btn = R.drawable.scenery_violet_gradient_btn;

    public static final int shell_banner_style1_default_image =
            R.drawable.shell_banner_style1_default_image;

    public static final int video_cover = R.drawable.video_cover;
}
