/*
 * Lists page types for AdCardViewFactory; THEME_ITEM is the only one.
 */
package lornevia.theme;

public enum AdPageType {
    THEME_ITEM
}
