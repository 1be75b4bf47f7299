/*
 * Draws a white, gray-shadowed "Ad N of M" label in the bottom-left corner of a RelativeLayout
 * parent, with the view sized to the text's measured bounds. Base text size and margins are read
 * from ScreenSizeConfig once, at construction. setCounts builds the string, and updatePaint
 * rebuilds the paint and layout params from the current size, so any change to size or margins
 * takes effect only through updatePaint.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Locale;

public class AdCounterLabel extends View {

    private String text;
    private float baseTextSize, textSize;
    private float baseline;
    private int baseMarginLeft;
    private int baseMarginBottom;
    private int marginLeft;
    private int marginBottom;
    private Paint paint;
    private boolean scaled = false;


    public AdCounterLabel(Context context, int current, int total, ScreenSizeConfig screenSizeConfig) {
        super(context);
        // The text is 80% of the countdown text dimension, so 30 px gives 24 px.
        baseTextSize = screenSizeConfig.getDimension(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE) * 0.8f;
        baseMarginLeft = screenSizeConfig.getDimension(LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        baseMarginBottom = screenSizeConfig.getDimension(LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        setCounts(current, total);
    }

    public void setScaled(boolean scaled) {
        if (this.scaled == scaled)
            return;
        // Scaled mode doubles the base values, not the current ones, so toggling never compounds:
        // a base size of 24 gives 48 when scaled and 24 again when not. The method returns early
        // when nothing changes, so a first call with false does nothing because scaled starts
        // false.
        float ratio = scaled ? 2.0f : 1.0f;
        textSize = (int) (baseTextSize * ratio);
        marginLeft = (int) (baseMarginLeft * ratio);
        marginBottom = (int) (baseMarginBottom * ratio);
        this.scaled = scaled;
        updatePaint();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawText(text, 0.0f, baseline, paint);
    }

    private void updatePaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.parseColor("#5c5c5c"));
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The baseline sits at the height of the text bounds, so drawing at x 0 puts the tops of
        // the glyphs near the view's top edge.
        baseline = (int) bounds.height();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();

        // Before the view is attached, as when called from the constructor, there are no params
        // yet, so new ones pin the view to the parent's bottom-left corner. Later calls keep the
        // existing rules and only resize.
        if (lp == null){
            lp = new RelativeLayout.LayoutParams((int) bounds.width(), (int) bounds.height());
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else {
            lp.width = (int) bounds.width();
            lp.height = (int) bounds.height();
        }

        lp.leftMargin = marginLeft;
        lp.bottomMargin = marginBottom;

        this.setLayoutParams(lp);
    }

    private void setCounts(int current, int total) {
        textSize = baseTextSize;
        marginLeft = baseMarginLeft;
        marginBottom = baseMarginBottom;
        this.text = String.format(Locale.ENGLISH, "Ad %d of %d", current, total);
        updatePaint();
    }
}
