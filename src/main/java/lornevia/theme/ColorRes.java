/*
 * Holds integer color resource identifiers as public static final fields, one fixed id per name,
 * for other code to pass wherever a color resource id is expected. Most fields get their value
 * inline, but two get theirs in a static initializer, and that changes how the compiler treats
 * them.
 */
package lornevia.theme;

public final class ColorRes {
    /**
     * A blank final with no initializer here, so it is not a compile-time constant: callers read
     * it when the class initializes rather than having it copied in, and it cannot be used as a
     * switch case label.
     */
    public static final int ad_trigger_btn_color_default;
    /**
     * Initialized inline with a literal, so it is a compile-time constant and javac copies the
     * value into calling classes; changing it requires recompiling those callers.
     */
    public static final int ad_trigger_btn_default_color = 2131623944;
    /**
     * Same as the other blank final: assigned in the static block, read at run time, and not
     * allowed as a case label.
     */
    public static final int ad_trigger_btn_text_color_default;
    public static final int colorAccent = 2131623964;
    public static final int colorPrimary = 2131623965;
    public static final int colorPrimaryDark = 2131623966;
    public static final int common_google_signin_btn_text_dark = 2131624118;
    public static final int common_google_signin_btn_text_dark_default = 2131623983;
    public static final int common_google_signin_btn_text_dark_disabled = 2131623984;
    public static final int common_google_signin_btn_text_dark_focused = 2131623985;
    public static final int common_google_signin_btn_text_dark_pressed = 2131623986;
    public static final int common_google_signin_btn_text_light = 2131624119;
    public static final int common_google_signin_btn_text_light_default = 2131623987;
    public static final int common_google_signin_btn_text_light_disabled = 2131623988;
    public static final int common_google_signin_btn_text_light_focused = 2131623989;
    public static final int common_google_signin_btn_text_light_pressed = 2131623990;
    public static final int duapps_ad_offer_wall2_bg_color = 2131624007;
    public static final int duapps_ad_toolbox_loading_des_text_color = 2131624008;
    public static final int duapps_ad_toolbox_loading_mask_color = 2131624009;
    public static final int grid_fullscreen_ad_des_text_color = 2131624016;
    public static final int grid_fullscreen_ad_dl_ripple_bg_color = 2131624017;
    public static final int grid_fullscreen_ad_dl_ripple_color = 2131624018;
    public static final int grid_fullscreen_ad_title_text_color = 2131624019;
    public static final int grid_splash_fullscreen_card_ad_desc_text_color = 2131624020;
    public static final int grid_splash_fullscreen_card_ad_dl_ripple_bg_color = 2131624021;
    public static final int grid_splash_fullscreen_card_ad_dl_ripple_color = 2131624022;
    public static final int grid_splash_fullscreen_card_ad_dl_text_color = 2131624023;
    public static final int grid_splash_fullscreen_card_ad_title_text_color = 2131624024;
    public static final int grid_splash_fullscreen_card_bg_color = 2131624025;
    public static final int interstitial_ad_card_bg = 2131624028;
    public static final int interstitial_ad_desc_text_color = 2131624029;
    public static final int interstitial_ad_dl_ripple_bg = 2131624030;
    public static final int interstitial_ad_dl_ripple_color = 2131624031;
    public static final int interstitial_ad_dl_text_color = 2131624032;
    public static final int interstitial_ad_title_text_color = 2131624033;
    public static final int interstitial_content_translucent_bg = 2131624034;
    public static final int interstitial_text_color_white = 2131624035;
    public static final int popup_ad_card_bg = 2131624063;
    public static final int popup_ad_desc_text_color = 2131624064;
    public static final int popup_ad_dl_ripple_bg = 2131624065;
    public static final int popup_ad_dl_ripple_color = 2131624066;
    public static final int popup_ad_dl_text_color = 2131624067;
    public static final int popup_ad_title_text_color = 2131624068;
    public static final int transparent_black = 2131624094;

    static {
        // Java requires each blank final to be assigned exactly once in the static initializer. A
        // missing or repeated assignment fails compilation, and the block runs once when the class
        // first initializes.
        ad_trigger_btn_color_default = 2131623943;
        ad_trigger_btn_text_color_default = 2131623945;
    }
}
