/*
 * Holds attribute-ID arrays for four styleable groups plus index constants. Each index gives an
 * attribute's position inside its group's array, so an index is only meaningful against that same
 * array.
 */
package lornevia.theme;

public final class StyleableIds2 {
	public static final int[] AdsAttrs = new int[]{2130772058, 2130772059, 2130772060};
	public static final int AdsAttrs_adSize = 0;
	public static final int AdsAttrs_adSizes = 1;
	public static final int AdsAttrs_adUnitId = 2;
	public static final int[] LoadingImageView = new int[]{2130772319, 2130772320, 2130772321};
	/**
	 * These indices run opposite to name order: circleCrop is last at 2, and
	 * imageAspectRatioAdjust is first at 0.
	 */
	public static final int LoadingImageView_circleCrop = 2;
	public static final int LoadingImageView_imageAspectRatio = 1;
	public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	public static final int[] SignInButton = new int[]{2130772378, 2130772379, 2130772380};
	public static final int SignInButton_buttonSize = 0;
	public static final int SignInButton_colorScheme = 1;
	public static final int SignInButton_scopeUris = 2;
	/**
	 * Fifteen entries; the indices named after this array cover 0 to 14 once each. camelCase names
	 * take 9 to 14, underscored names and url take 3 to 8, and publisher, mode and placement take
	 * 0 to 2.
	 */
	public static final int[] TaboolaView = new int[]{2130772434, 2130772435, 2130772436, 2130772437, 2130772438, 2130772439, 2130772440, 2130772441, 2130772442, 2130772443, 2130772444, 2130772445, 2130772446, 2130772447, 2130772448};
	public static final int TaboolaView_autoResizeHeight = 12;
	public static final int TaboolaView_auto_resize_height = 6;
	public static final int TaboolaView_itemClickEnabled = 14;
	public static final int TaboolaView_item_click_enabled = 8;
	public static final int TaboolaView_mode = 1;
	public static final int TaboolaView_pageType = 9;
	public static final int TaboolaView_pageUrl = 11;
	public static final int TaboolaView_page_type = 3;
	public static final int TaboolaView_placement = 2;
	public static final int TaboolaView_publisher = 0;
	public static final int TaboolaView_scrollEnabled = 13;
	public static final int TaboolaView_scroll_enabled = 7;
	public static final int TaboolaView_targetType = 10;
	public static final int TaboolaView_target_type = 4;
	public static final int TaboolaView_url = 5;
}
