/*
 * Image view whose measured size comes from its own width and height fields rather than from the
 * parent's measure specs. setDimensions scales the existing RelativeLayout parameters and margins
 * by two factors. It then copies the new size into those fields, so measurement follows the scaled
 * size. The timed-ad callbacks do nothing, and the screen mode is fixed when the view is built.
 */
package lornevia.theme;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ScalableImageView extends ImageView implements TimedAdListener, ScreenSizeAware
{
    private int width;
    private int height;
    private ScreenMode mode = ScreenMode.NORMAL;

    public ScalableImageView(Context context, int width, int height){
        super(context);
        this.width = width;
        this.height = height;
    }
    public ScalableImageView(Context context, int width, int height, ScreenMode mode){
        this(context, width, height);
        this.mode = mode;
    }

    public void setHeight(int h){
        height = h;
    }
    public void setWidth(int w){
        width = w;
    }

    /**
     * Ignores both measure specs, so the parent cannot shrink or stretch the view past the stored
     * size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }
    @Override
    public void onTick(int tick) {}
    @Override
    public void onReset(){}
    @Override
    public void onStart(){}
    @Override
    public void onStop(){}

    /**
     * Requires RelativeLayout.LayoutParams to be set already. Each size is multiplied and rounded
     * down; with dW 0.5, a width of 301 becomes floor(150.5) = 150. Zero margins stay zero.
     */
    @Override
    public void setDimensions(double dW, double dH) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.getLayoutParams();
        lp.width = (int)Math.floor(dW * lp.width);
        lp.height = (int)Math.floor(dH * lp.height);
        lp.leftMargin = 0 != lp.leftMargin ? (int)Math.floor(dW * lp.leftMargin) : 0;
        lp.topMargin = 0 != lp.topMargin ? (int)Math.floor(dH * lp.topMargin) : 0;
        lp.rightMargin = 0 != lp.rightMargin ? (int)Math.floor(dW * lp.rightMargin) : 0;
        lp.bottomMargin = 0 != lp.bottomMargin ? (int)Math.floor(dH * lp.bottomMargin) : 0;

        // Updating the fields keeps onMeasure consistent with the new layout parameters.
        this.setWidth(lp.width);
        this.setHeight(lp.height);
        this.setLayoutParams(lp);
    }

    @Override
    public ScreenMode getScreenMode() {
        return mode;
    }
}
