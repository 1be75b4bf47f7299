/*
 * Sets the outline to the oval that fits the rectangle in bounds, after copyBounds is called on
 * it.
 */
package lornevia.theme;

import android.annotation.TargetApi;
import android.graphics.Outline;

@TargetApi(21)
class OvalOutlineProvider extends BoundsOutlineProvider
{
    @Override
    public void getOutline(Outline outline)
    {
        copyBounds(bounds);
        outline.setOval(bounds);
    }
}
