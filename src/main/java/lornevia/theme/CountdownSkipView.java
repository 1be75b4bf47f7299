/*
 * Draws a rounded capsule at the bottom-right of a RelativeLayout parent that counts down in whole
 * seconds and, at zero, switches to a fixed skip label and becomes enabled. onTick turns elapsed
 * time into remaining seconds and redraws only when the shown second changes, and it resizes only
 * when the digit count changes. expire and setExpanded both go through updateLayout, which sets
 * the text, enabled state, geometry and layout params together.
 */
package lornevia.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public class CountdownSkipView extends View implements TimedAdListener {
    private RectF bounds;
    private String text;
    private float textX;
    private float textY;
    private int textSize;
    private float cornerRadius;
    private float strokeWidth;
    private Paint paint;

    private final int baseMarginRight;
    private final int baseMarginBottom;
    private int marginBottom;
    private int marginRight;

    private final long durationMillis;
    private long remainingMillis;
    /**
     * Digit count minus one of the shown seconds, or -1 at zero; a change means the width must be
     * recomputed.
     */
    private int digitCount;
    private boolean expanded;

    private final int baseTextSize;
    private final String skipFormat;
    private final String skipLabel;

    private int secondsRemaining() {
        // Rounds up, so 2500 ms shows 3 and 1 ms shows 1; only zero or less shows 0.
        return (int) Math.ceil(remainingMillis / 1000.0);
    }

    public CountdownSkipView(Context context, long duration, ScreenSizeConfig screenSizeConfig) {
        super(context);

        skipFormat = "Skip Ad in %d";
        skipLabel = "Skip Ad ≫";

        text = skipLabel;
        expanded = false;
        paint = new Paint();

        baseTextSize = screenSizeConfig.getDimension(LayoutDimension.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE);
        textSize = baseTextSize;
        baseMarginRight = screenSizeConfig.getDimension(LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        marginRight = baseMarginRight;
        baseMarginBottom = screenSizeConfig.getDimension(LayoutDimension.SPLASH_AUDIO_WAVE_MARGIN_TOP);
        marginBottom = baseMarginBottom;

        durationMillis = duration;
        remainingMillis = duration;
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
        digitCount = digitCount(secondsRemaining());

        updateLayout();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onTick(int elapsedMillis) {
        // Once the text reads skipLabel the countdown is finished, and further ticks do nothing.
        if (!text.equals(skipLabel)) {
            long remaining = durationMillis - elapsedMillis;

            // With a duration of 10000, an elapsed time of 450 still rounds to 10 and is skipped,
            // while 1200 gives 9 and updates.
            if ((int) Math.ceil(remaining / 1000.0) != secondsRemaining()) {
                remainingMillis = remaining;
                int seconds = secondsRemaining();
                int digits = digitCount(seconds);
                // Going from 10 to 9 seconds, or down to 0, changes the digit count, so the
                // capsule is resized; at 0 updateLayout also swaps in the skip label.
                if (digitCount != digits) {
                    digitCount = digits;
                    updateLayout();
                } else {
                    text = String.format(Locale.ENGLISH, skipFormat, seconds);
                }
                invalidate();
            }
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onReset() {
    }

    public void expire() {
        // Zeroing the remaining time lets updateLayout switch to the skip label and enable the
        // view at once.
        if (!text.equals(skipLabel)) {
            remainingMillis = 0;
            updateLayout();
            invalidate();
        }
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            // Expanded uses 1.636 times the base text size and margins, so a base of 22 gives 35;
            // collapsing restores the base values.
            float factor = expanded ? 1.636f : 1.0f;
            textSize = (int) (baseTextSize * factor);
            marginRight = (int) (baseMarginRight * factor);
            marginBottom = (int) (baseMarginBottom * factor);
            this.expanded = expanded;
            updateLayout();
            invalidate();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int bgAlpha;
        int borderAlpha;
        int textAlpha;
        // Finished state: denser background, opaque border and full-strength text; while counting,
        // the border is fully transparent and the text is dimmed.
        if (remainingMillis <= 0) {
            bgAlpha = 128;
            borderAlpha = 255;
            textAlpha = 255;
        } else {
            bgAlpha = 92;
            borderAlpha = 0;
            textAlpha = 179;
        }

        paint.setAntiAlias(true);

        // background fill
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(bgAlpha, 164, 164, 164));
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        // border stroke
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(borderAlpha, 151, 151, 151));
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        // text label
        paint.setColor(Color.argb(textAlpha, 255, 255, 255));
        paint.setShadowLayer(2.0f, 0, 0, Color.parseColor("#5c5c5c"));
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.SANS_SERIF);
        canvas.drawText(text, textX, textY, paint);
    }

    private int digitCount(long number) {
        // Returns floor(log10): 9 gives 0, 10 gives 1 and 100 gives 2; zero and negatives give -1,
        // so reaching zero always counts as a change.
        return number <= 0 ? -1 : (int) Math.log10(number);
    }

    private void updateLayout() {
        int seconds = secondsRemaining();
        if (remainingMillis > 0) {
            text = String.format(Locale.ENGLISH, skipFormat, seconds);
            setEnabled(false);
        } else {
            text = skipLabel;
            setEnabled(true);
        }
        Paint mp = new Paint();
        mp.setTextSize(textSize);
        mp.setStyle(Paint.Style.FILL);
        mp.setTypeface(Typeface.SANS_SERIF);
        Rect textBounds = new Rect();
        mp.getTextBounds(text, 0, text.length(), textBounds);
        // Adds the descent below the baseline once more to the text height; with a height of 30
        // and a bottom of 6 this gives 36.
        float textHeight = textBounds.height() + (float) textBounds.bottom;
        // The box height is 1.3 times that (46.8), and the width adds the same amount to the text
        // width, leaving half the height as padding on each side.
        RectF textRect = new RectF(0, 0, mp.measureText(text) + 1.3f * textHeight, 1.3f * textHeight);
        textX = textRect.height() / 2;
        // The baseline sits the descent plus 15% of the text height above the bottom: 46.8 minus
        // 11.4 gives 35.4.
        textY = (float) textRect.height() - (float) (textBounds.bottom + (textHeight * 0.15f));
        strokeWidth = textRect.height() / 20;
        // Insetting by half the stroke, one twentieth of the height, keeps the border inside the
        // view; a radius of half the height rounds the ends.
        bounds = new RectF(strokeWidth / 2, strokeWidth / 2, textRect.width() - strokeWidth / 2, textRect.height() - strokeWidth / 2);
        cornerRadius = bounds.height() / 2;

        // Existing params must be RelativeLayout params or the cast throws; params created the
        // first time pin the view to the parent's bottom-right corner.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams((int) Math.ceil(textRect.width()), (int) Math.ceil(textRect.height()));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            layoutParams.width = (int) Math.ceil(textRect.width());
            layoutParams.height = (int) Math.ceil(textRect.height());
        }

        layoutParams.rightMargin = marginRight;
        layoutParams.bottomMargin = marginBottom;
        setLayoutParams(layoutParams);
    }
}
