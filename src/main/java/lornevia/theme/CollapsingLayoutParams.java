/*
 * Frame layout parameters that carry a collapse mode and a parallax multiplier for children of a
 * collapsing toolbar layout. The XML constructor reads both values from styled attributes,
 * defaulting to mode 0 and multiplier 0.5, and recycles the TypedArray afterward. The size and
 * copy constructors keep those same defaults.
 */
package lornevia.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CollapsingLayoutParams extends FrameLayout.LayoutParams {
    int collapseMode = 0;
    float parallaxMultiplier = 0.5f;

    public CollapsingLayoutParams(int width, int height) {
        super(width, height);
    }

    public CollapsingLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
        TypedArray a = c.obtainStyledAttributes(attrs, StyleableAttrs.CollapsingToolbarLayout_Layout);
        this.collapseMode = a.getInt(StyleableAttrs.CollapsingToolbarLayout_Layout_layout_collapseMode, 0);
        // The value goes through the setter rather than straight into the field, so anything added
        // to setParallaxMultiplier also applies to XML-inflated params.
        this.setParallaxMultiplier(a.getFloat(StyleableAttrs.CollapsingToolbarLayout_Layout_layout_collapseParallaxMultiplier, 0.5f));
        a.recycle();
    }

    public CollapsingLayoutParams(ViewGroup.LayoutParams p) {
        super(p);
    }

    public void setParallaxMultiplier(float multiplier) {
        this.parallaxMultiplier = multiplier;
    }
}
