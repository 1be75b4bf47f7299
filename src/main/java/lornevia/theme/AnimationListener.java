package lornevia.theme;

/**
 * Callbacks of a ViewAnimator animation.
 */
public interface AnimationListener {
    void onAnimationStart(Animator2 animation);

    void onAnimationEnd(Animator2 animation);

    void onAnimationCancel(Animator2 animation);

    void onAnimationRepeat(Animator2 animation);
}
