/*
 * Relays the transform animation's start and end to a TransitionCallback and keeps the animator's
 * isAnimating flag in step.
 */
package lornevia.theme;

class TransitionListener implements AnimationListener {
    final TextureSwitchAnimator owner;
    final TransitionCallback callback;

    TransitionListener(TextureSwitchAnimator owner, TransitionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator2 animation) {
        // Set before the callback, so a transition requested from onTransitionStart is ignored.
        owner.isAnimating = true;
        if (callback != null) {
            callback.onTransitionStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator2 animation) {
        if (callback != null) {
            callback.onTransitionEnd();
        }
        // Cleared only after onTransitionEnd returns, so a transition requested inside it is
        // ignored too.
        owner.isAnimating = false;
    }

    @Override
    public void onAnimationCancel(Animator2 animation) {

    }

    @Override
    public void onAnimationRepeat(Animator2 animation) {

    }
}
