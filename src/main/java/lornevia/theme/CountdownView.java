/*
 * Shows the remaining ad time as "MM:SS", driven by TimedAdListener ticks that report elapsed
 * milliseconds against a fixed duration. onTick formats the time and redraws only when the string
 * changes. onSizeChanged records where and at what height to draw, and onDraw paints nothing while
 * the duration is zero or negative. A visible flag mirrors the last setVisibility call and decides
 * whether a tick shows or hides the view. Size follows setScaled by a fixed up or down factor and,
 * in FULL_SCREEN mode only, setDimensions by screen ratios.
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

public class CountdownView extends View implements TimedAdListener, ScreenSizeAware {

    private int durationMs = 0;
    private int elapsedMs = 0;
    private float textSize = 0f, textX = 0f, viewHeight = 0f;
    private int textHeight = 0;
    private String text = "";
    private Paint paint = null;
    private ScreenMode mode = ScreenMode.NORMAL;
    private Paint.Align align = Paint.Align.LEFT;
    private boolean visible = true;
    private boolean scaled = false;

    public CountdownView(Context context, int duration, int pixelSize) {
        super(context);
        durationMs = duration;
        textSize = pixelSize;
        initPaint();
    }

    public CountdownView(Context context, int duration, int pixelSize, ScreenMode mode) {
        this(context, duration, pixelSize);
        this.mode = mode;
    }

    public void setDuration(int duration) {
        this.durationMs = duration;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
        paint.setTextAlign(this.align);
    }

    /**
     * Does nothing until layout params exist, and in that case the flag stays unchanged so a later
     * call tries again. Scaling up uses 1.575 and down uses 0.635, whose product is close to 1,
     * but each int truncation drops a little: a width of 100 becomes 157 and then 99.
     */
    public void setScaled(boolean scaled) {
        if (this.scaled == scaled) return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            this.scaled = scaled;
            float scale = scaled ? 1.575f : 0.635f;
            textSize *= scale;
            lp.width = (int) (lp.width * scale);
            lp.height = (int) (lp.height * scale);
            lp.leftMargin = (int) (lp.leftMargin * scale);
            lp.rightMargin = (int) (lp.rightMargin * scale);
            lp.topMargin = (int) (lp.topMargin * scale);
            lp.bottomMargin = (int) (lp.bottomMargin * scale);
            paint.setTextSize(textSize);
            setLayoutParams(lp);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.parseColor("#5c5c5c"));
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(align);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewHeight = (float) height;
        // Only RIGHT alignment uses textX, which sits 3 px in from the right edge; other
        // alignments draw from x 0.
        textX = (float) width;
        if(align == Paint.Align.RIGHT) {
            textX = (float)(width - 3);
        }
        Rect bounds = new Rect();
        // The height of "a" is measured only on a size change, so a later setTextSize moves the
        // vertical centering only after the next size change.
        paint.getTextBounds("a", 0, 1, bounds);
        textHeight = bounds.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(durationMs > 0) {
            float x = 0;
            if(align == Paint.Align.RIGHT) {
                x = textX;
            }
            // Centers a lowercase glyph vertically: in a 40 px view with a 10 px "a" the baseline
            // is 25, so the glyph spans 15 to 25.
            canvas.drawText(text, x, (viewHeight + (float)textHeight) / 2, paint);
        }
    }

    @Override
    public void onTick(int current) {
        elapsedMs = current;
        // This is the remaining time, not the elapsed time, and it goes negative once the tick
        // passes the duration.
        int elapsedTime = durationMs - elapsedMs;
        if (elapsedTime < 0) {
            setVisibility(View.GONE);
        } else {
            // Integer division already truncates, so 125400 ms remaining gives 2 min and 5 s,
            // shown as "02:05".
            int min = (int) Math.floor(elapsedTime / 60000);
            int sec = (int) Math.floor((elapsedTime / 1000) % 60);
            String newText = String.format(Locale.ENGLISH, "%02d:%02d", min, sec);
            if (!text.equals(newText)) {
                text = newText;
                // Once any setVisibility other than VISIBLE has run, including the GONE from an
                // overrun tick, later ticks keep the view GONE. Only an outside
                // setVisibility(VISIBLE) shows it again.
                if (visible) {
                    invalidate();
                    if (getVisibility() != View.VISIBLE) {
                        setVisibility(View.VISIBLE);
                    }
                } else if (getVisibility() != View.GONE) {
                    setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onStop() {
        // Clearing the text makes the next tick's string differ from it, which forces a redraw
        // even when the time is unchanged.
        text = "";
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
        paint.setTextSize(textSize);
    }

    @Override
    public void setDimensions(double wf, double hf) {
        // Only FULL_SCREEN resizes. Left and right margins scale by wf, top and bottom by hf, and
        // zero margins stay zero.
        if(mode == ScreenMode.FULL_SCREEN) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.width = (int) Math.floor(lp.width * wf);
            lp.height = (int) Math.floor(lp.height * hf);
            lp.leftMargin = lp.leftMargin == 0 ? 0 : (int) Math.floor(lp.leftMargin * wf);
            lp.topMargin = lp.topMargin == 0 ? 0 : (int) Math.floor(lp.topMargin * hf);
            lp.rightMargin = lp.rightMargin == 0 ? 0 : (int) Math.floor(lp.rightMargin * wf);
            lp.bottomMargin = lp.bottomMargin == 0 ? 0 : (int) Math.floor(lp.bottomMargin * hf);
            // Text size follows only the width factor and is truncated to whole pixels. Layout
            // params must already be set here.
            setTextSize((int) Math.floor(getTextSize() * wf));
        }
    }

    @Override
    public ScreenMode getScreenMode() {
        return mode;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Records only whether the last request was VISIBLE, so INVISIBLE and GONE both count as
        // hidden.
        visible = (visibility == View.VISIBLE);
    }

}
