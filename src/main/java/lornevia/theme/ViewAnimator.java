package lornevia.theme;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Chained property animation of one view (alpha, rotation, translation, scale), run by the
 * platform's ViewPropertyAnimator; it starts on the next frame unless start() is called.
 */
public class ViewAnimator {
    private final ViewPropertyAnimator animator;

    private ViewAnimator(View view) {
        this.animator = view.animate();
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator setDuration(long millis) {
        animator.setDuration(millis);
        return this;
    }

    public ViewAnimator duration(long millis) {
        return setDuration(millis);
    }

    public ViewAnimator setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ViewAnimator alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewAnimator rotation(float value) {
        animator.rotation(value);
        return this;
    }

    public ViewAnimator translationX(float value) {
        animator.translationX(value);
        return this;
    }

    public ViewAnimator translationY(float value) {
        animator.translationY(value);
        return this;
    }

    public ViewAnimator scaleX(float value) {
        animator.scaleX(value);
        return this;
    }

    public ViewAnimator scaleY(float value) {
        animator.scaleY(value);
        return this;
    }

    public ViewAnimator setListener(final AnimationListener listener) {
        animator.setListener(listener == null ? null : new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(new Animator2(animation));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(new Animator2(animation));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(new Animator2(animation));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat(new Animator2(animation));
            }
        });
        return this;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
