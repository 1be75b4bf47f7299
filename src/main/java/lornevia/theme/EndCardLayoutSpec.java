package lornevia.theme;

import android.graphics.drawable.Drawable;

/**
 * Geometry and images of an equalizer or engage view: the width and height of one wave bar, its
 * cap height, lowest offset and overlap with the next bar, the view's margins, and the bar's cap
 * and middle images (active and idle).
 */
public interface EndCardLayoutSpec {
    int getWidth();

    int getHeight();

    int getTopHeight();

    int getMinOffset();

    int getOverlap();

    int getHorizontalMargin();

    int getVerticalMargin();

    Drawable getTopDrawable();

    Drawable getBottomDrawable();

    Drawable getActiveMiddleDrawable();

    Drawable getIdleMiddleDrawable();

    /** Width of four bars less the three overlaps. */
    default int getTotalWidth() {
        return getWidth() * 4 - getOverlap() * 3;
    }

    default int getMaxBarHeight() {
        return getHeight();
    }
}
