package lornevia.theme;

import android.view.View;

/**
 * Sets a view's alpha and translation.
 */
public class ViewAlphas {
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }

    public static void setTranslationY(View view, float y) {
        view.setTranslationY(y);
    }
}
