/*
 * Holds public integer ID constants, one per name, with no behavior.
 */
package lornevia.theme;

public final class ViewIds2 {

  public static final int adjust_height = 2131755115;
  public static final int adjust_width = 2131755116;

  public static final int auto = 2131755081;

  public static final int dark = 2131755138;


  public static final int icon_only = 2131755136;

  public static final int light = 2131755139;

  public static final int none = 2131755057;

  public static final int standard = 2131755058;
  /**
   * The web_dialog constants are consecutive: dismiss button, web view, then progress bar, each
   * one higher than the last.
   */
  public static final int web_dialog_dismiss_button = 2131755259;

  public static final int web_dialog_progress_bar = 2131755261;
  public static final int web_dialog_web_view = 2131755260;


  public static final int wide = 2131755137;
}
