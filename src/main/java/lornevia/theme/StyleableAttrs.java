package lornevia.theme;

/**
 * The CollapsingToolbarLayout_Layout attributes: the array to pass to obtainStyledAttributes and
 * the positions of its two attributes in the returned TypedArray.
 */
public final class StyleableAttrs {
    public static final int[] CollapsingToolbarLayout_Layout = R.styleable.CollapsingToolbarLayout_Layout;

    public static final int CollapsingToolbarLayout_Layout_layout_collapseMode =
            R.styleable.CollapsingToolbarLayout_Layout_layout_collapseMode;

    public static final int CollapsingToolbarLayout_Layout_layout_collapseParallaxMultiplier =
            R.styleable.CollapsingToolbarLayout_Layout_layout_collapseParallaxMultiplier;
}
