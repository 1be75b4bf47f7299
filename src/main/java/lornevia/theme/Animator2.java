package lornevia.theme;

/**
 * The animation an AnimationListener hears about; it wraps the platform animator that runs it.
 */
public class Animator2 {
    final android.animation.Animator animator;

    Animator2(android.animation.Animator animator) {
        this.animator = animator;
    }
}
