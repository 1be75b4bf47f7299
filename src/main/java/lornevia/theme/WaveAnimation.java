package lornevia.theme;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Drives the owner's middleHeight from start to end instead of transforming the view.
 */
class WaveAnimation extends Animation
{
    final WaveView owner;

    private int endOffset = 0;
    private int startOffset = 0;
    private int distance = 0;

    public WaveAnimation(WaveView owner, View view, int end, int start, long duration)
    {
        super();
        this.owner = owner;
        this.setDuration(duration);
        this.endOffset = end;
        this.startOffset = start;
        this.distance = end - start;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        super.applyTransformation(interpolatedTime, t);
        // At time 1 the end value is written, so middleHeight lands exactly on the target: start
        // 20, end 80 at 0.9 gives 74, and at 1 gives 80.
        if(interpolatedTime < 1) {
            owner.middleHeight = startOffset + (int)(distance * interpolatedTime);
        } else {
            owner.middleHeight = endOffset;
        }
        owner.invalidate();
    }
}
