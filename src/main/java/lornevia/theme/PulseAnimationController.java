/*
 * Plays an entry animation on the pulse image, then loops a double shrink-and-restore pulse on
 * both views. The intro set si3 hands off to animatorSet when it ends, and animatorSet restarts
 * itself from its own end listener.
 */
package lornevia.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PulseAnimationController {

    AnimatorSet animatorSet = new AnimatorSet();

    public void playAnimation(ViewGroup view, ImageView pulse) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f, 1.0f);

        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(pulse, "scaleX", 1.0f, 0.8f, 1.0f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(pulse, "scaleY", 1.0f, 0.8f, 1.0f);

        AnimatorSet set1 = new AnimatorSet();
        // Each pulse scales both views from 1.0 to 0.8 and back over 500 ms.
        set1.play(scaleX).with(scaleY).with(scaleX1).with(scaleY1);

        AnimatorSet set2 = new AnimatorSet();
        set2.play(scaleX).with(scaleY).with(scaleX1).with(scaleY1);
        set1.setDuration(500);
        set2.setDuration(500);
        // set2 runs after set1 ends and waits 400 ms first, so one cycle lasts 500 + 400 + 500 =
        // 1400 ms.
        set2.setStartDelay(400);

        animatorSet.play(set1).before(set2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Every later cycle waits 1200 ms before starting.
                animatorSet.setStartDelay(1200);
                animatorSet.start();
            }
        });

        // The pulse image starts offset by 100 and 150 pixels and fully transparent, then slides
        // into place while fading in.
        ObjectAnimator si3ScaleX = ObjectAnimator.ofFloat(pulse, "translationX", 100, 0f);
        ObjectAnimator si3ScaleY = ObjectAnimator.ofFloat(pulse, "translationY", 150, 0f);
        ObjectAnimator si3ScaleA = ObjectAnimator.ofFloat(pulse, "alpha", 0f, 1f);
        AnimatorSet si3 = new AnimatorSet();
        si3.play(si3ScaleX).with(si3ScaleY).with(si3ScaleA);
        si3.setDuration(500);
        si3.setStartDelay(500);
        si3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The first cycle starts 300 ms after the intro ends.
                animatorSet.setStartDelay(300);
                animatorSet.start();
            }
        });
        si3.start();
    }

    public void stop() {
        animatorSet.cancel();
    }
}
