package lornevia.theme;

import android.graphics.Typeface;

/**
 * Typefaces of the grid pages: 2 is Roboto Medium (assets/fonts/Roboto-Medium.ttf), any other the
 * default.
 */
public class TypefaceLoader {
    private static Typeface medium;

    public static synchronized Typeface getTypeface(int style) {
        if (style != 2) {
            return Typeface.DEFAULT;
        }
        if (medium == null) {
            medium = Typeface.createFromAsset(GridAdScheduler.getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return medium;
    }
}
