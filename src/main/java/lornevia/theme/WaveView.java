/*
 * Draws one bar as three stacked bitmaps from an EndCardLayoutSpec: a top cap, a middle piece
 * stretched to middleHeight, and a bottom piece filling down to the full height. applyScale
 * derives the pixel sizes from the spec's base values. animateRandom runs a 150 ms WaveAnimation
 * that moves middleHeight from the last target toward a new random one. The middle bitmap switches
 * between the idle and active drawables without triggering a redraw itself.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

import java.util.Random;

class WaveView extends View {

    /**
     * position holds the last target reached and is where the next animation starts. It and
     * middleHeight are package-visible so that WaveAnimation can write middleHeight.
     */
    int position = 0;
    private int minOffset = 0;
    private int randomRange = 0;

    private int drawWidth = 0;
    private int topHeight = 0;
    private int totalHeight = 0;

    private WaveAnimation animation = null;
    private EndCardLayoutSpec config = null;

    private Bitmap topBitmap = null;
    private Bitmap bottomBitmap = null;
    private Bitmap middleBitmap = null;

    float middleHeight = 0f;
    private float headHeight = 0f;
    private float baseY = 0f;
    private RectF topRect = null, middleRect = null, bottomRect = null;

    public WaveView(Context context) {
        super(context);
    }

    public void bind(EndCardLayoutSpec config) {
        this.config = config;
        if (this.config != null) {
            topBitmap = toBitmap(this.config.getTopDrawable());
            bottomBitmap = toBitmap(this.config.getBottomDrawable());
            middleBitmap = toBitmap(this.config.getIdleMiddleDrawable());

            topRect = new RectF();
            middleRect = new RectF();
            bottomRect = new RectF();

            // Sizes start at the spec's base values; WaveContainer later passes in its running
            // scale.
            applyScale(1);
        }
    }

    public void applyScale(double ratio) {
        if (config != null) {
            drawWidth = (int)Math.floor(config.getWidth() * ratio);
            topHeight = (int)Math.floor(config.getTopHeight() * ratio);
            totalHeight = (int)Math.floor(config.getHeight() * ratio);
            position = (int)Math.floor(config.getMinOffset() * ratio);
            minOffset = (int)Math.floor(config.getMinOffset() * ratio);
            // Random targets fall in the range from minOffset up to, but not including, minOffset
            // plus randomRange. A height of 100, top of 10 and min offset of 20 give a range of
            // 70, so targets run from 20 to 89.
            randomRange = totalHeight - minOffset - (int)Math.floor(config.getTopHeight() * ratio);
            middleHeight = minOffset;
        }
    }

    private Bitmap toBitmap(Drawable dr) {
        if (dr != null) {
            // A drawable that is not a BitmapDrawable makes this cast throw, and a recycled bitmap
            // is treated as missing.
            Bitmap bmp = ((BitmapDrawable)dr).getBitmap();
            if (bmp != null && !bmp.isRecycled()) return bmp;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout runs from the bottom up: a total of 100, top of 10 and middle of 30 give a
        // headHeight of 50 and a baseY of 50. The top then spans 50 to 60, the middle 60 to 90 and
        // the bottom 90 to 100.
        this.headHeight = (float)topHeight * 2 + middleHeight;
        this.baseY = totalHeight - headHeight;

        if (topBitmap != null && !topBitmap.isRecycled()) {
            topRect.set(0, baseY, drawWidth, baseY + topHeight);
            canvas.drawBitmap(topBitmap, null, topRect, null);
        }
        if (middleBitmap != null && !middleBitmap.isRecycled()) {
            middleRect.set(0, baseY + topHeight, drawWidth, baseY + topHeight + middleHeight);
            canvas.drawBitmap(middleBitmap, null, middleRect, null);
        }
        if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
            bottomRect.set(0, baseY + topHeight + middleHeight, drawWidth, totalHeight);
            canvas.drawBitmap(bottomBitmap, null, bottomRect, null);
        }
    }

    public void setIdleFrame() {
        if (config != null) {
            middleBitmap = toBitmap(config.getIdleMiddleDrawable());
        }
    }

    public void setActiveFrame() {
        if (config != null) {
            middleBitmap = toBitmap(config.getActiveMiddleDrawable());
        }
    }

    public synchronized void resetOffset() {
        // Stops any running WaveAnimation first so it cannot overwrite the reset height.
        clearAnimation();
        middleHeight = minOffset;
    }

    public synchronized boolean animateRandom() {
        // nextInt needs a positive bound, so bind must have run with a spec whose height is
        // greater than the min offset plus the top height, or this throws.
        final int target = minOffset + new Random().nextInt(randomRange);
        animation = new WaveAnimation(this, this, target, position, 150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) { position = target; }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(animation);
        return true;
    }

}
