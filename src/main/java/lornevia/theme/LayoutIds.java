/*
 * Republishes the layout resource identifiers of the generated R class as public int constants of
 * one final class, one field per layout, each named exactly like its R.layout field and listed
 * alphabetically.
 */
package lornevia.theme;

public final class LayoutIds {

    /**
     * Renaming or deleting a layout resource changes or removes its R.layout field, so the
     * matching line here must change with it or this class stops compiling.
     */
    public static final int activity_grid_recommed =
            lornevia.theme.R.layout.activity_grid_recommed;

    public static final int fragment_recommend = lornevia.theme.R.layout.fragment_recommend;

    public static final int fragment_recommend_full_screen =
            lornevia.theme.R.layout.fragment_recommend_full_screen;

    public static final int grid_pop_activity = lornevia.theme.R.layout.grid_pop_activity;

    public static final int pd_banner_layout = lornevia.theme.R.layout.pd_banner_layout;

    public static final int pd_home_scene_activity =
            lornevia.theme.R.layout.pd_home_scene_activity;

    public static final int pd_home_scene_item_layout =
            lornevia.theme.R.layout.pd_home_scene_item_layout;

    public static final int refluxdialogactivity_layout =
            lornevia.theme.R.layout.refluxdialogactivity_layout;

    public static final int refluxdialogfragment_layout =
            lornevia.theme.R.layout.refluxdialogfragment_layout;

    public static final int refluxnotification_layout =
            lornevia.theme.R.layout.refluxnotification_layout;

    /**
     * Bare R here is the same class as lornevia.theme.R above, because this file is in that
     * package and has no imports.
     */
    public static final int scenery_dialog_fragment_layout =
            R.layout.scenery_dialog_fragment_layout;

    public static final int shell_common_title = R.layout.shell_common_title;

    public static final int shell_dialogactivity = R.layout.shell_dialogactivity;

    public static final int shell_sdk_banner_view = R.layout.shell_sdk_banner_view;

    public static final int shell_special_grid_detail = R.layout.shell_special_grid_detail;

    /**
     * Adding a layout that other code needs as a constant means writing a field here in the same
     * pattern; every field in this class is written out by hand.
     */
    public static final int view_gif_controller = lornevia.theme.R.layout.view_gif_controller;

    public static final int view_video_controller =
            lornevia.theme.R.layout.view_video_controller;
}
