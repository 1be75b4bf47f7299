/*
 * Animates the target button's shadow size linearly from its value at the first frame to the
 * subclass's end value, then sets the end value exactly when the animation finishes.
 */
package lornevia.theme;

abstract class FloatAnimation extends Animation2 implements AnimationListener2 {

    private float startValue;
    private float endValue;
    private boolean started;

    final FloatingActionButtonImpl target;
    FloatAnimation(FloatingActionButtonImpl target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(AnimationFrame frame) {
        // The start is captured on the first frame, so each run begins from the current shadow
        // size; onAnimationEnd clears the flag for the next run.
        if (!started) {
            startValue = target.shadowDrawable.getShadowSize();
            endValue = getEndValue();
            started = true;
        }
        float fraction = frame.getAnimatedFraction();
        target.shadowDrawable.setShadowSize(startValue + (endValue - startValue) * fraction);
    }

    @Override
    public void onAnimationEnd(AnimationFrame animation) {
        target.shadowDrawable.setShadowSize(endValue);
        started = false;
    }

    protected abstract float getEndValue();

}
