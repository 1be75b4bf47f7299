/*
 * Adapts a FloatingActionButton to ShadowDelegate by reading and writing the button's own fields
 * and methods. The radius is half the size dimension, and dividing by 2f keeps the result
 * fractional, so a size of 55 gives 27.5 rather than 27.
 */
package lornevia.theme;

import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;

public class FabShadowDelegate implements ShadowDelegate {

    final FloatingActionButton button;

    public FabShadowDelegate(FloatingActionButton button) {
        this.button = button;
    }

    @Override
    public float getRadius() {
        return button.getSizeDimension() / 2f;
    }

    @Override
    public void setShadowPadding(int left, int top, int right, int bottom) {
        // The raw insets are stored in c first, and the applied padding adds a to each side, so
        // insets 4, 2, 4, 6 with a of 8 give padding 12, 10, 12, 14.
        button.c.set(left, top, right, bottom);
        button.setPadding(button.a + left, button.a + top,
                button.a + right, button.a + bottom);
    }

    @Override
    public void setShadowBackground(Drawable originalBackground) {
        FloatingActionButton.a(button, originalBackground);
    }

    @Override
    public boolean isCompatPaddingEnabled() {
        return button.b;
    }

}
