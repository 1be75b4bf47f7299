/*
 * Draws a flat grey bar from the left edge whose length follows progress out of 100, and redraws
 * each time setProgress is called. For example, with a width of 1080 and progress 40 the filled
 * rect ends at x = 432.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

class ProgressBarView extends View {

	final WebPageHost host;
	private Paint paint = null;
	private final float maxProgress;
	private int progress;

	public ProgressBarView(WebPageHost host, Context context) {
		super(context);
		this.host = host;
		maxProgress = 100;
		progress = 0;
		paint = new Paint();
		paint.setColor(Color.parseColor("#7d7d7d"));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setProgress(int p) {
		progress = p;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// maxProgress is a float, so 40 / 100f gives 0.4 rather than an integer 0.
		final float percent = progress / maxProgress;
		final int endX = (int) (getWidth() * percent);
		canvas.drawRect(0, 0, endX, getHeight(), paint);
	}
}
