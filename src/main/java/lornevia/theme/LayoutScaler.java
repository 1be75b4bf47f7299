/*
 * Sorts a screen size into an AspectRatio bucket and rewrites entries of the shared values array
 * in place. scaleValue multiplies an entry by factor, and shrinkValue halves it and adjusts it by
 * snapped, scale and factor. The values array must be set before either call.
 */
package lornevia.theme;

import java.math.BigDecimal;

public class LayoutScaler {
	protected static final AspectRatio defaultRatio = AspectRatio.RATIO_178;

	protected int width = 0;
	protected int height = 0;
	protected AspectRatio ratio = defaultRatio;
	protected float scale = 1.0F;	// UI scale factor.
	protected double factor = 1;	// value used to actually scale values.
	protected int []values = null;
	protected boolean snapped = false;

	public AspectRatio getRatio() {
		return this.ratio;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	protected double computeRatio(int width, int height) {
		// The ratio is rounded half-up to two decimals before the bucket checks. For example,
		// 1920/1080 = 1.777… rounds to 1.78 and gives RATIO_178, and 1280/800 = 1.6 gives
		// RATIO_16.
		double ratio = (double)width / (double)height;
		double r = new BigDecimal(ratio).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		if(r >= (float)1.78)
			this.ratio = AspectRatio.RATIO_178;
		else
		if(r >= (float)1.67)
			this.ratio = AspectRatio.RATIO_167;
		else
		if(r >= (float)1.6)
			this.ratio = AspectRatio.RATIO_16;
		else
			this.ratio = AspectRatio.RATIO_15;

		return r;
	}

	protected void scaleValue(int index) {
		int v = this.values[index];
		// Truncates toward zero, so v=100 with factor 1.5 becomes 150.
		int x = (int)Math.floor(v * this.factor);
		this.values[index] = x;
	}

	protected void shrinkValue(int index) {
		int v = this.values[index];
		int x;

		if(this.snapped)
			x = (int)Math.floor((v/2f) * 2);
		else
		if(this.factor >= 1)
			x = (int)Math.floor((v/2f) * this.scale);
		else {
			// For a factor below 1, the multiplier is pulled twice toward 1. For example, a factor
			// of 0.5 gives 0.75 and then 0.875, so v=100 with scale 1 becomes floor(50 × 0.875) =
			// 43.
			double f = (this.factor + 1) / 2;	// shrink a little bit less ...
			f = ((f + 1) / 2);					// ... dealing only with < 1 factors.
			x = (int)Math.floor((v/2f) * this.scale * f);
		}
		this.values[index] = x;
	}

}
