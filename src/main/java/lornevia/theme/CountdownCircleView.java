/*
 * Draws a circular countdown badge: a light ring fills clockwise as time passes around a dimmed
 * disc that shows the remaining whole seconds. At zero the number slides out to the left while a
 * cross slides in from the right over 500 ms. Timing is driven by onDraw itself: start records a
 * resume time, each draw derives the remaining time from the wall clock and calls invalidate while
 * running, and pause freezes the remaining time for the next start. Drawing goes into a saved
 * layer, where CLEAR paths cut the ring's hole and everything outside the circle. The listener
 * gets onFinish once per run, and onTap only for clicks after the countdown has finished.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class CountdownCircleView extends View {
    private int width = 0;

    private float centerX = 0.0f;

    private float centerY = 0.0f;
    private int height = 0;
    private int halfHeight;
    private int halfWidth;
    private float innerRadius = 0.0f;
    private RectF innerBounds;
    private float ringRadius = 0.0f;
    private float outerRadius = 0.0f;
    private RectF outerBounds;
    private float tickX1;
    private float tickY1;
    private float tickX2;
    private float tickY2;
    private float tickX3;
    private float tickY3;
    private float tickX4;
    private float tickY4;
    private float sweepAngle = 0.0f;
    private float progress = 0.0f;

    private long startTime = 0;
    private long durationMs = 6000;
    private long resumeTime = 0;
    /**
     * Integer.MIN_VALUE means not started: onDraw draws nothing until start replaces it with
     * durationMs, and reset puts it back.
     */
    private long remainingMs = Integer.MIN_VALUE;
    private long elapsedMs = 0;
    /**
     * Remaining time as of the last pause or start; while running, remainingMs is this value minus
     * the time since resumeTime.
     */
    private long savedRemainingMs = 0;
    private long nowMs = 0;
    private long pausedMs = 0;
    private long secondsCeil = 0;
    private long elapsedSinceStart = 0;
    private int tickOffsetA = 0;
    private int tickOffsetB = 0;
    private int displaySeconds = 0;
    private int offsetShift = 0;
    private int alpha = 0;
    private int alphaDim = 0;
    private Path slicePath = null;
    private boolean running = false;
    /**
     * Set once the countdown is over, by onDraw at zero or by pause or start with 1000 ms or less
     * left; clicks reach onTap only while it is true.
     */
    boolean finished = false;
    /**
     * True once the 500 ms end slide has begun in this run; pause clears it, so a later draw at
     * zero shows the cross in place without sliding.
     */
    private boolean started = false;
    private boolean countdownAnimated = false;
    private boolean finishedNotified = false;
    private Rect textBounds = new Rect();
    private Paint textPaint = null;
    private Paint arcPaint = null;
    private Paint clearPaint = null;
    private Paint backgroundPaint = null;
    private Paint tickPaint = null;
    private Paint slicePaint = null;

    CountdownCallback listener = null;
    /**
     * @param size  宽高，单位：像素
     * @param count 倒计时时长，单位：毫秒
     */
    public CountdownCircleView(Context context, int size, long count) {
        super(context);
        init(size, count);
    }

    /**
     * @function 重启倒计时
     * @param count 倒计时时间
     */
    public void restart(long count) {
        // Calls reset after setting the duration, so the view returns to the not-started state and
        // draws nothing until start is called again.
        setDuration(count);
        reset();
    }

    private void setDuration(long durationMs) {
        this.durationMs = durationMs;
        // True only for durations above 5500 ms, which enables the colour fade after 5 s; for
        // example, 6000 ms gives 6000 - 5000 = 1000 > 500, so the fade is on.
        countdownAnimated = this.durationMs - 5000 > 500;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing entirely until the countdown has been started.
        if (remainingMs != Integer.MIN_VALUE) {
            // Draws into an offscreen layer so the CLEAR paint below cuts holes in this view's own
            // drawing rather than in what lies beneath it.
            canvas.saveLayer(0, 0, width, height, null, 0x1f);
            nowMs = System.currentTimeMillis();
            // Order matters: updateColors and drawRing both read the remainingMs and
            // elapsedSinceStart that updateTime computes first.
            updateTime();
            updateColors();
            drawRing(canvas);
            // Shades the inner disc with the translucent black arcPaint after drawRing has cleared
            // it.
            canvas.drawArc(innerBounds, -90, 360, true, arcPaint);
            if (remainingMs > 0) {
                // Rounds up to whole seconds: 4500 ms gives 4 with a remainder, so 5 is shown,
                // while exactly 4000 ms shows 4.
                secondsCeil = remainingMs / 1000;
                if (remainingMs % 1000 != 0) {
                    secondsCeil++;
                }
                displaySeconds = (int) secondsCeil;
                if (displaySeconds < 1) {
                    displaySeconds = 1;
                }
                drawCenteredText(canvas, textBounds, textPaint, "" + displaySeconds, halfWidth, halfHeight, 0);

                // Redraw manually, as countdown isn't finished yet
                if (running) {
                    invalidate();
                } else {
                    // When stopped, the last computed time becomes the base that the next start
                    // counts down from.
                    savedRemainingMs = remainingMs;
                }
            } else {
                // Fires onFinish once per run; reset clears finishedNotified so that a restarted
                // countdown notifies again.
                if (!finishedNotified && listener != null) {
                    listener.onFinish();

                    finishedNotified = true;
                }
                // The countdown was finished before any slide began, as after pause or a start
                // with 1000 ms or less left, so the cross is drawn centred with no animation.
                if (finished && !started) {
                    drawTicks(canvas, 0);
                    drawSplitFill(canvas, slicePaint, slicePath, centerX, centerY, ringRadius, ringRadius, width, height);
                } else {
                    finished = true;

                    // First draw at zero: starts the slide clock and draws the cross a full width
                    // to the right, where drawSplitFill clips it away.
                    if (!started) {
                        startTime = System.currentTimeMillis();

                        started = true;

                        drawTicks(canvas, tickOffsetA);
                        drawSplitFill(canvas, slicePaint, slicePath, centerX, centerY, ringRadius, ringRadius, width, height);

                        if (running) {
                            invalidate();
                        }
                    } else {
                        // progress runs from 0 to 1 over 500 ms; for example, 250 ms in with width
                        // 100 puts the cross 50 px right of centre and the number 50 px left of
                        // it.
                        elapsedMs = nowMs - startTime;

                        progress = elapsedMs / 500f;

                        // After 500 ms the cross stays centred and invalidate is no longer called,
                        // so redrawing stops.
                        if (progress >= 1f) {
                            drawTicks(canvas, 0);
                            drawSplitFill(canvas, slicePaint, slicePath, centerX, centerY, ringRadius, ringRadius, width, height);
                        } else {
                            offsetShift = (int) (tickOffsetA * (1 - progress));

                            drawTicks(canvas, offsetShift);

                            offsetShift = (int) (tickOffsetB * progress);

                            drawCenteredText(canvas, textBounds, textPaint, "" + displaySeconds, halfWidth, halfHeight, offsetShift);
                            drawSplitFill(canvas, slicePaint, slicePath, centerX, centerY, ringRadius, ringRadius, width, height);

                            if (running) {
                                invalidate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears everything outside the circle around (cx, cy): first the right side, then the left side.
     */
    private void drawSplitFill(Canvas canvas, Paint clearPaint, Path clearPath, float cx, float cy, float widthRadius, float heightRadius, float width, float height) {
        // Every call here passes slicePaint, whose colour does not matter under CLEAR; the mode is
        // removed at the end so the paint can be reused.
        clearPath.reset();

        clearPath.moveTo(cx, 0);

        clearPath.lineTo(cx, cy - widthRadius);

        // The right-hand arc runs clockwise from the top of the circle to its bottom, so the
        // closed path is the area between the circle's edge and the right side of the view; the
        // -180 sweep below traces the left half the same way.
        clearPath.addArc(new RectF(cx - heightRadius, cy - widthRadius, cx + heightRadius, cy + widthRadius), -90, 180);

        clearPath.lineTo(cx, height);
        clearPath.lineTo(width, height);
        clearPath.lineTo(width, 0);
        clearPath.lineTo(cx, 0);

        clearPath.close();

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawPath(clearPath, clearPaint);

        clearPath.reset();

        clearPath.moveTo(cx, 0);

        clearPath.lineTo(cx, cy - widthRadius);

        clearPath.addArc(new RectF(cx - heightRadius, cy - widthRadius, cx + heightRadius, cy + widthRadius), -90, -180);

        clearPath.lineTo(cx, height);
        clearPath.lineTo(0, height);
        clearPath.lineTo(0, 0);
        clearPath.lineTo(cx, 0);

        clearPath.close();

        canvas.drawPath(clearPath, clearPaint);

        clearPaint.setXfermode(null);
    }

    /**
     * Draws the text centred on (cx, cy), shifted left by xOffset.
     */
    private void drawCenteredText(Canvas canvas, Rect clipRect, Paint textPaint, String text, int cx, int cy, int xOffset) {
        // The clip bounds read here are overwritten by getTextBounds on the next line, so clipRect
        // only serves as a reused scratch Rect.
        canvas.getClipBounds(clipRect);

        textPaint.getTextBounds(text, 0, text.length(), clipRect);

        // Subtracting the bounds' left and bottom centres the visible glyph box on (cx, cy) rather
        // than the text origin: a box 40 wide and 30 high with left 2 and bottom 0, drawn at (50,
        // 50), starts at x 28 on baseline 65.
        canvas.drawText(text, cx - clipRect.width() / 2f - clipRect.left - xOffset, cy + clipRect.height() / 2f - clipRect.bottom, textPaint);
    }

    /**
     * Draws the two crossing lines of the close mark, shifted right by offset.
     */
    private void drawTicks(Canvas canvas, int offset) {
        canvas.drawLine(tickX1 + offset, tickY1, tickX2 + offset, tickY2, tickPaint);
        canvas.drawLine(tickX3 + offset, tickY3, tickX4 + offset, tickY4, tickPaint);
    }

    /**
     * 初始化画笔、点击监听和尺寸
     */
    private void init(int size, long count) {
        this.setBackgroundColor(Color.TRANSPARENT);
        setDuration(count);

        outerBounds = new RectF();
        innerBounds = new RectF();

        // Set up the paints
        textPaint = createPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);

        arcPaint = createPaint();
        arcPaint.setTextAlign(Paint.Align.LEFT);

        clearPaint = createPaint();
        backgroundPaint = createPaint();
        tickPaint = createPaint();
        slicePaint = createPaint();
        slicePaint.setColor(Color.BLACK);
        slicePath = new Path();

        // Clicks before the countdown finishes do nothing; after that, each click reaches onTap if
        // a listener is set.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finished) {
                    if (listener != null) {
                        listener.onTap();
                    }
                }
            }
        });

        countdownAnimated = this.durationMs - 5000 > 500;

        setSize(size);
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Each call puts the whole view on a software layer with the new paint, so the layer ends
        // up using the last paint created.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        return paint;
    }

    /**
     * 设置尺寸，宽高相同
     *
     * @param size
     */
    private void setSize(int size) {
        width = size;
        height = width;
        halfWidth = width / 2;
        halfHeight = height / 2;
        centerX = halfWidth;
        centerY = halfHeight;
        outerRadius = halfWidth;
        // For size 100: radius 50, inner radius 40, tick half-length 50 * 0.4090909 ≈ 20.45, text
        // size 50, text stroke 6 and tick stroke 8.
        innerRadius = (int) (outerRadius * 0.8f);
        ringRadius = halfWidth;
        outerBounds = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        innerBounds = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        // Both slide distances equal the full width, so at the start of the slide the cross lies
        // wholly outside the circle.
        tickOffsetA = width;
        tickOffsetB = width;

        float tickLength = halfWidth * 0.4090909f;

        tickX1 = centerX - tickLength;
        tickY1 = centerY - tickLength;

        tickX2 = centerX + tickLength;
        tickY2 = centerY + tickLength;

        tickX3 = centerX + tickLength;
        tickY3 = centerY - tickLength;

        tickX4 = centerX - tickLength;
        tickY4 = tickLength + centerY;

        textPaint.setStrokeWidth(width * 0.06f);
        textPaint.setTextSize(width * 0.5f);

        tickPaint.setStrokeWidth(width * 0.08f);
    }

    public void setListener(CountdownCallback countdownCallback) {
        listener = countdownCallback;
    }

    /**
     * 更改颜色
     */
    private void updateColors() {
        if (remainingMs > 0) {
            // While counting with the fade enabled, text, ring and cross fade from alpha 255 to
            // 128 between 5000 and 5500 ms elapsed, and the disc shade from 51 to 26; for example,
            // 5250 ms gives progress 0.5, alpha 192 and shade 39.
            if (elapsedSinceStart >= 5000 && countdownAnimated) {
                if (elapsedSinceStart <= 5500 && elapsedSinceStart > 5000) {
                    progress = (elapsedSinceStart - 5000) / 500f;

                    alpha = 255 - (int) (127f * progress);
                    alphaDim = 51 - (int) (progress * 25f);
                } else {
                    alpha = 127;
                    alphaDim = 25;
                }
            } else {
                alpha = 255;
                alphaDim = 51;
            }
        } else {
            // After zero, the colours rise from alpha 127 back toward full over the 500 ms past
            // durationMs.
            if (countdownAnimated && elapsedSinceStart < durationMs + 500) {
                progress = (elapsedSinceStart - durationMs) / 500f;

                alpha = (int) (127f * progress) + 127;
                alphaDim = (int) (progress * 25f) + 25;
            } else {
                alpha = 255;
                alphaDim = 51;
            }
        }
        // Text, the elapsed arc and the cross share one near-white at the computed alpha; the
        // unfilled ring is grey, and the disc is black at the lower alphaDim.
        textPaint.setARGB(alpha, 0xf9, 0xf9, 0xf9);
        clearPaint.setARGB(alpha, 0xf9, 0xf9, 0xf9);
        tickPaint.setARGB(alpha, 0xf9, 0xf9, 0xf9);
        backgroundPaint.setARGB(alpha, 0xbb, 0xbb, 0xbb);
        arcPaint.setARGB(alphaDim, 0, 0, 0);
    }

    /**
     * 画一个圆环，已过去的时间按顺时针方向显示
     * @param canvas 画布
     */
    private void drawRing(Canvas canvas) {
        // With a duration of 6000 and 4500 ms left, this gives (1 - 0.75) * 360 = 90 degrees;
        // negative remaining time would give more than 360, hence the cap.
        sweepAngle = (1 - (float) remainingMs / durationMs) * 360.0f;
        if (sweepAngle > 360.0f) {
            sweepAngle = 360.0f;
        }
        canvas.drawArc(outerBounds, -90, 360, true, backgroundPaint);
        // clearPaint has no xfermode at this point, so it paints the elapsed sector rather than
        // erasing it.
        canvas.drawArc(outerBounds, -90, sweepAngle, true, clearPaint);
        // Clear the inside of the ring
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawArc(innerBounds, -90, 360, true, clearPaint);

        // Reset Xfermode
        clearPaint.setXfermode(null);
    }

    /**
     * 更新时间
     */
    private void updateTime() {
        if (running) {
            // pausedMs holds the wall-clock time since resumeTime, which is subtracted from the
            // saved remaining time; the result goes below zero once the deadline passes.
            pausedMs = nowMs - resumeTime;
            remainingMs = savedRemainingMs - pausedMs;
            elapsedSinceStart = (durationMs - remainingMs);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        running = false;
        remainingMs = Integer.MIN_VALUE;
        pausedMs = 0;
        sweepAngle = 0;
        savedRemainingMs = 0;
        finished = false;
        startTime = 0;
        started = false;
        finishedNotified = false;
        alpha = 0;

        // Reapplies the current size so that geometry and stroke widths are recomputed; the
        // following invalidate draws nothing because remainingMs is back to the sentinel.
        setSize(width);

        invalidate();
    }

    /**
     * 停止定时器，不销毁
     */
    public void pause() {
        if (running) {
            running = false;
            started = false;
            startTime = 0;
            // With 1000 ms or less left, pausing ends the countdown at once: time drops to zero,
            // finished is set so the next draw shows the cross in place, and the colour fade is
            // turned off.
            if (remainingMs <= 1000) {
                remainingMs = 0;
                finished = true;
                countdownAnimated = false;
                invalidate();
            }
            savedRemainingMs = remainingMs;
        }
    }

    /**
     * 开始定时器
     */
    public void start() {
        if (!running) {
            // Only the first start after construction or reset loads the full duration; a later
            // start resumes from the time that pause left.
            if (remainingMs == Integer.MIN_VALUE) {
                remainingMs = durationMs;
                savedRemainingMs = durationMs;
            }

            running = true;

            // A zero duration, or 1000 ms or less left, marks the countdown finished straight
            // away.
            if (durationMs > 0 && remainingMs > 1000) {
                finished = false;
                resumeTime = System.currentTimeMillis();
                invalidate();
            } else {
                finished = true;
                invalidate();
            }
        }
    }

    /**
     * 停止定时器并移除监听
     */
    public void release() {
        // Pauses first, then drops the listener so no further onTap or onFinish reaches it.
        pause();
        listener = null;
    }
}
