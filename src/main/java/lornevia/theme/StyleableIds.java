/*
 * Republishes custom view attribute ids from R.styleable for three attribute sets: CommonTextView,
 * Inner_Banner and ShimmerFrameLayout. Each int[] field is the attribute set passed to
 * obtainStyledAttributes. Each int field that starts with a set's name is an index into the
 * TypedArray that call returns, not a resource id.
 */
package lornevia.theme;

public final class StyleableIds {

    /**
     * For example, reading maxLines takes obtainStyledAttributes(attrs, CommonTextView) and then
     * getInt(CommonTextView_maxLines, fallback) on the result; using an Inner_Banner index on that
     * array reads the wrong slot or falls outside it.
     */
    public static final int CommonTextView_fontFamily = R.styleable.CommonTextView_fontFamily;

    public static final int CommonTextView_maxLines = R.styleable.CommonTextView_maxLines;

    /**
     * Inner_Banner has fourteen indices split around the arrays: nine above them, and five below,
     * from scroll_time to title_textsize.
     */
    public static final int Inner_Banner_delay_time = R.styleable.Inner_Banner_delay_time;

    public static final int Inner_Banner_image_scale_type =
            R.styleable.Inner_Banner_image_scale_type;

    public static final int Inner_Banner_indicator_drawable_selected =
            R.styleable.Inner_Banner_indicator_drawable_selected;

    public static final int Inner_Banner_indicator_drawable_unselected =
            R.styleable.Inner_Banner_indicator_drawable_unselected;

    public static final int Inner_Banner_indicator_height =
            R.styleable.Inner_Banner_indicator_height;

    public static final int Inner_Banner_indicator_margin =
            R.styleable.Inner_Banner_indicator_margin;

    public static final int Inner_Banner_indicator_width =
            R.styleable.Inner_Banner_indicator_width;

    public static final int Inner_Banner_is_auto_play =
            R.styleable.Inner_Banner_is_auto_play;

    public static final int Inner_Banner_layout_id =
            R.styleable.Inner_Banner_layout_id;

    /**
     * The three arrays sit between Inner_Banner_layout_id and Inner_Banner_scroll_time. Each field
     * only reads R, so its place in the class has no effect on the values.
     */
    public static final int[] CommonTextView = R.styleable.CommonTextView;

    /**
     * Indices into this array are the Inner_Banner_ fields on both sides of it.
     */
    public static final int[] Inner_Banner = R.styleable.Inner_Banner;

    public static final int[] ShimmerFrameLayout = R.styleable.ShimmerFrameLayout;

    public static final int Inner_Banner_scroll_time = R.styleable.Inner_Banner_scroll_time;

    public static final int Inner_Banner_title_background =
            R.styleable.Inner_Banner_title_background;

    public static final int Inner_Banner_title_height =
            R.styleable.Inner_Banner_title_height;

    public static final int Inner_Banner_title_textcolor =
            R.styleable.Inner_Banner_title_textcolor;

    public static final int Inner_Banner_title_textsize =
            R.styleable.Inner_Banner_title_textsize;

    /**
     * All fifteen ShimmerFrameLayout indices carry a shell_ infix after the set name. This follows
     * the R naming of set name, underscore, attribute name, so the attributes themselves are named
     * with shell_ and must be written that way in layouts.
     */
    public static final int ShimmerFrameLayout_shell_angle =
            R.styleable.ShimmerFrameLayout_shell_angle;

    public static final int ShimmerFrameLayout_shell_auto_start =
            R.styleable.ShimmerFrameLayout_shell_auto_start;

    public static final int ShimmerFrameLayout_shell_base_alpha =
            R.styleable.ShimmerFrameLayout_shell_base_alpha;

    public static final int ShimmerFrameLayout_shell_dropoff =
            R.styleable.ShimmerFrameLayout_shell_dropoff;

    public static final int ShimmerFrameLayout_shell_duration =
            R.styleable.ShimmerFrameLayout_shell_duration;

    public static final int ShimmerFrameLayout_shell_fixed_height =
            R.styleable.ShimmerFrameLayout_shell_fixed_height;

    public static final int ShimmerFrameLayout_shell_fixed_width =
            R.styleable.ShimmerFrameLayout_shell_fixed_width;

    public static final int ShimmerFrameLayout_shell_intensity =
            R.styleable.ShimmerFrameLayout_shell_intensity;

    public static final int ShimmerFrameLayout_shell_relative_height =
            R.styleable.ShimmerFrameLayout_shell_relative_height;

    public static final int ShimmerFrameLayout_shell_relative_width =
            R.styleable.ShimmerFrameLayout_shell_relative_width;

    public static final int ShimmerFrameLayout_shell_repeat_count =
            R.styleable.ShimmerFrameLayout_shell_repeat_count;

    public static final int ShimmerFrameLayout_shell_repeat_delay =
            R.styleable.ShimmerFrameLayout_shell_repeat_delay;

    public static final int ShimmerFrameLayout_shell_repeat_mode =
            R.styleable.ShimmerFrameLayout_shell_repeat_mode;

    public static final int ShimmerFrameLayout_shell_shape =
            R.styleable.ShimmerFrameLayout_shell_shape;

    public static final int ShimmerFrameLayout_shell_tilt =
            R.styleable.ShimmerFrameLayout_shell_tilt;

}
