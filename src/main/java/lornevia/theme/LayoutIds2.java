/*
 * Holds one public integer constant named dialog_web.
 */
package lornevia.theme;

public final class LayoutIds2 {

  public static final int dialog_web = 2130968637;
}
