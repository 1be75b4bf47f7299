package lornevia.theme;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws nothing and gives its view an outline: the rectangle of its bounds, which
 * are copied into bounds on each call.
 */
@TargetApi(21)
class BoundsOutlineProvider extends Drawable
{
    final Rect bounds = new Rect();

    @Override
    public void getOutline(Outline outline)
    {
        copyBounds(bounds);
        outline.setRect(bounds);
    }

    @Override
    public void draw(Canvas canvas)
    {
    }

    @Override
    public void setAlpha(int alpha)
    {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSPARENT;
    }
}
