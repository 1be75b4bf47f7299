/*
 * Shows up to three images from the ad data as a looping slideshow with cross-fades.
 * bindViewableView creates one hidden, transparent ImageView for each image field present and
 * reveals the first. onResume resets the timing and starts advanceTask, which calls advanceFrame
 * every 100 ms on the main handler until onPauseAd removes it. advanceFrame adds up elapsed time
 * and, once that passes the display time, cross-fades to the next image. Display and transition
 * times default to 3000 ms and 500 ms, and the ad data can override both.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;

public class ImageSlideshowAdView extends AdView2 {
    /**
     * Fixed order of candidate image fields; missing ones are skipped, so the slideshow holds zero
     * to three images.
     */
    private static final AdField[] imageKeys = new AdField[]{AdField.IMAGE1, AdField.IMAGE2, AdField.IMAGE3};

    /**
     * -1 means no image is shown; bindViewableView sets it to 0 when at least one image exists.
     */
    private int currentIndex = -1;
    /**
     * -1 tells the next advanceFrame call to record a timestamp without adding any elapsed time.
     */
    private long lastFrameTime = -1L;
    private long accumulatedTime = 0L;
    private long displayDuration = 3000L;
    private long transitionDuration = 500L;
    private ArrayList<View> imageViews = null;

    /**
     * Reschedules itself every 100 ms while advanceFrame returns true, which this class's version
     * always does, so it keeps running until onPauseAd or onResume removes it.
     */
    Runnable advanceTask = new Runnable() {
        public void run() {
            if (ImageSlideshowAdView.this.advanceFrame(System.currentTimeMillis())) {
                if (mainHandler != null) {
                    mainHandler.postDelayed(advanceTask, 100L);
                }
            }
        }
    };

    ImageSlideshowAdView(Context context, ViewType placement, AdData2 adData, AdEventSink sink) {
        super(context, placement, adData, sink);

        if (this.adData.hasKey(EffectSettingKey.TRANSITION_TIME)) {
            transitionDuration = (long) this.adData.getIntValue(EffectSettingKey.TRANSITION_TIME);
        }

        if (this.adData.hasKey(EffectSettingKey.DISPLAY_TIME)) {
            displayDuration = (long) this.adData.getIntValue(EffectSettingKey.DISPLAY_TIME);
        }
    }

    @Override
    public void bindViewableView(ViewableRelativeLayout container) {
        super.bindViewableView(container);

        this.adView.setBackgroundColor(Color.BLACK);
        this.applySize(createSize());

        RelativeLayout.LayoutParams params = createCenteredParams();
        imageViews = new ArrayList<>();

        for (AdField key : imageKeys) {
            if (adData.hasField(key)) {
                ImageView view = new ImageView(context);
                view.setScaleType(ImageView.ScaleType.FIT_START);
                view.setLayoutParams(params);
                view.setId(anchorViewId + 0);
                // Each image starts invisible at alpha 0 so that crossFade can fade it in; only
                // the first is revealed below.
                ViewAlphas.setAlpha(view, 0.0F);
                view.setVisibility(View.INVISIBLE);
                loadImage(key, view);
                imageViews.add(view);
                container.addView(view);
            }
        }

        int anchor;
        // Icons anchor to the ad view when either dimension is automatic; with a fully fixed size
        // they get anchor 0.
        if (adSize.isAutoWidth() || adSize.isAutoHeight()) {
            anchor = anchorViewId;
        } else {
            anchor = 0;
        }

        if (!hideAdIcon) {
            topView = createAdIcon(false, anchor);
            if (topView != null) {
                container.addView(topView);
            }
        }

        if (!hideSponsorIcon) {
            bottomView = createSponsorIcon(config.getDimension(LayoutDimension.AD_SPONSOR_ICON_W), config.getDimension(LayoutDimension.AD_SPONSOR_ICON_H), config.getDimension(LayoutDimension.AD_SPONSOR_ICON_MG), false, anchor, false, false);
            if (bottomView != null) {
                container.addView(bottomView);
            }
        }

        lastFrameTime = -1L;
        if (imageViews.size() > 0) {
            currentIndex = 0;
            View view = imageViews.get(currentIndex);
            view.setVisibility(View.VISIBLE);
            ViewAlphas.setAlpha(view, 1.0F);
        }

        // Icon visibility is set once from the current width and then refreshed on each layout
        // change.
        this.updateIconVisibility(this.adView.getWidth());
        this.adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ImageSlideshowAdView.this.updateIconVisibility(right - left);
            }
        });
    }

    /**
     * Fades fromView to 0 and hides it at the end, while toView is made visible at the start and
     * fades to 1, both over transitionDuration. With a single image both indexes are 0, so both
     * animations target the same view.
     */
    private void crossFade(int fromIndex, int toIndex) {
        final View fromView = imageViews.get(fromIndex);
        final View toView = imageViews.get(toIndex);

        ViewAnimator.animate(fromView).alpha(0.0F).duration(transitionDuration).setListener(new AnimationListener() {
            public void onAnimationStart(Animator2 animation) {
            }

            public void onAnimationEnd(Animator2 animation) {
                fromView.setVisibility(View.INVISIBLE);
            }

            public void onAnimationCancel(Animator2 animator) {
            }

            public void onAnimationRepeat(Animator2 animator) {
            }
        }).start();

        ViewAnimator.animate(toView).alpha(1.0F).duration(transitionDuration).setListener(new AnimationListener() {
            public void onAnimationStart(Animator2 animation) {
                toView.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator2 animation) {
            }

            public void onAnimationCancel(Animator2 animator) {
            }

            public void onAnimationRepeat(Animator2 animator) {
            }
        }).start();
    }

    protected boolean advanceFrame(long now) {
        // The first call after a reset only records the time, so a gap while paused never counts
        // toward the display time.
        if (lastFrameTime == -1L) {
            lastFrameTime = now;
        } else {
            long dt = now - lastFrameTime;
            accumulatedTime += dt;
            lastFrameTime = now;
            // Trace with the defaults: once more than 3000 ms has built up, the fade starts and
            // the counter restarts at -500, so the next switch comes about 3500 ms later.
            if (accumulatedTime > displayDuration && imageViews.size() > 0) {
                int index = currentIndex;
                // Wraps around, e.g. with three images index 2 advances to 0.
                currentIndex = (currentIndex + 1) % imageViews.size();
                crossFade(index, currentIndex);
                // Start below zero so the cross-fade does not count towards the display time
                accumulatedTime = -transitionDuration;
            }
        }

        return true;
    }

    @Override
    public boolean onResume() {
        if (!super.onResume()) {
            return false;
        } else {
            // Resetting the timing restarts the current image's display period, and removing
            // callbacks first leaves only one advanceTask pending.
            lastFrameTime = -1L;
            accumulatedTime = 0L;
            if (advanceFrame(System.currentTimeMillis())) {
                if (mainHandler != null) {
                    mainHandler.removeCallbacks(advanceTask);
                    mainHandler.postDelayed(advanceTask, 100L);
                }
            }

            return true;
        }
    }

    @Override
    public boolean onPauseAd() {
        if (!super.onPauseAd()) {
            return false;
        } else {
            if (mainHandler != null) {
                mainHandler.removeCallbacks(advanceTask);
            }
            return true;
        }
    }

    @Override
    public int getLayoutId() {
        return imageViews != null && imageViews.size() > 0 && imageViews.get(0).getLayoutParams() != null ? imageViews.get(0).getLayoutParams().width : 0;
    }

    @Override
    public int getLayoutRes() {
        return imageViews != null && imageViews.size() > 0 && imageViews.get(0).getLayoutParams() != null ? imageViews.get(0).getLayoutParams().height : 0;
    }

    private void updateIconVisibility(int viewWidth) {
        // Compares the view width with the config width: below half, e.g. 140 of 320, the sponsor
        // icon is hidden, otherwise it is shown.
        float scale = (float) viewWidth / config.getWidth();
        if (scale < 0.5F) {
            if (bottomView != null) {
                bottomView.setVisibility(View.GONE);
            }
        } else if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void applySize(CEAdSize size) {
        super.applySize(size);
        // The overlay layout follows each size change once the superclass has applied it.
        updateOverlayLayout(size);
    }
}
