/*
 * Shows a text view for about three seconds after the first timer tick, then builds a slide off
 * screen whose end marks the view gone, while the companion views in fadeTargets fade in. The
 * first tick records the start time and blanks the companions; later ticks start the slide at 3000
 * ms and the fade at 3400 ms. onStop and setVisibility reset the shared flags, so a stop or hide
 * before the slide ends leaves the view in place and re-arms the sequence.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

public class AutoHideTextView extends TextView implements TimedAdListener {
    /**
     * Offset applied to both X and Y; kept so that a stop or re-show can restore it.
     */
    private float slideOffset = 0;
    public boolean gone = false;
    public boolean visible = true;
    public boolean animating = false;
    /**
     * True until the companion fade has been triggered once in the current run.
     */
    public boolean fadeArmed = true;
    /**
     * Set by a cancel or a stop; tells the slide-end callback not to hide the view.
     */
    public boolean ended = false;


    /**
     * Zero means no run is in progress, so the next tick starts one.
     */
    private long startTime = 0;

    public View[] fadeTargets = null;

    public AutoHideTextView(Context context) {
        super(context);
    }

    private float rotation;

    public void applyRotation(float rotation) {
        this.rotation = rotation;
        applyOffset();
    }

    private void applyOffset() {
        if (gone) {
            setVisibility(GONE);
        } else if (getWidth() == 0 || getHeight() == 0) {
            return;
        } else {
            if (rotation == 90 || rotation == -90) {
                // Centers a view turned a quarter turn: width 200 and height 50 give 75 at 90
                // degrees and -75 at -90.
                slideOffset = 0.5f * (getWidth() - getHeight()) * (rotation / 90f);

            } else {
                slideOffset = 0;
            }
            ViewAlphas.setTranslationX(this, slideOffset);
            ViewAlphas.setTranslationY(this, slideOffset);
        }
    }

    @Override
    public void onTick(int elapsedMillis) {
        if (!visible || gone) {
            return;
        }
        long now = System.currentTimeMillis();
        long diff = now - startTime;
        // First tick of a run: clears the ended flag so the coming slide can hide the view.
        if (startTime == 0) {
            ended = false;
            startTime = now;
            if (fadeTargets != null) {
                for (View t : fadeTargets) {
                    if (t == null) {
                        continue;
                    }
                    ViewAlphas.setAlpha(t, 0);
                }
            }
            applyOffset();
            return;
        }

        // The animating flag makes this branch run once per run; at 90 degrees and width 200 the
        // target is translationY -200, and unrotated it is translationX of minus the width.
        if (!animating && diff >= 3000) {
            animating = true;
            ViewAnimator anim = ViewAnimator.animate(this)
                    .setDuration(1200L)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animator2 animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator2 animation) {
                            // a cancelled or reset slide leaves the view in place
                            if (!ended) {
                                gone = true;
                                setVisibility(GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator2 animation) {
                            ended = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator2 animation) {
                        }
                    });
            if (rotation == 90 || rotation == -90) {
                anim.translationY(-getWidth() * (rotation / 90f));
            } else {
                anim.translationX(0 - getWidth());
            }
        } else if (animating && fadeArmed && diff >= 3400) {
            fadeArmed = false;
            if (fadeTargets != null) {
                for (View t : fadeTargets) {
                    if (t == null) {
                        continue;
                    }
                    ViewAnimator.animate(t)
                            .alpha(1)
                            .setDuration(1000L);
                }
            }
        }
    }

    @Override
    public void onStop() {
        clearAnimation();
        ViewAnimator.animate(this).cancel();
        animating = false;
        // Zeroing startTime makes the next tick begin a fresh run.
        startTime = 0;
        fadeArmed = true;
        if (!gone) {
            // Marks the run ended so that a slide callback still arriving does not hide the view.
            ended = true;
            ViewAlphas.setTranslationX(this, slideOffset);
            ViewAlphas.setTranslationY(this, slideOffset);
            if (fadeTargets != null) {
                for (View t : fadeTargets) {
                    if (t == null) {
                        continue;
                    }
                    ViewAlphas.setAlpha(t, 0);
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding a view that is not yet gone stops the run; if it is already gone and the fade
        // never ran, the companions jump straight to full opacity.
        visible = (visibility == VISIBLE);
        if (!gone) {
            if (!visible) {
                onStop();
            } else {
                ViewAlphas.setTranslationX(this, slideOffset);
                ViewAlphas.setTranslationY(this, slideOffset);
            }
        } else if (fadeArmed) {
            if (fadeTargets != null) {
                for (View t : fadeTargets) {
                    if (t == null) {
                        continue;
                    }
                    ViewAlphas.setAlpha(t, 1);
                }
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onReset() {
    }
}
