/*
 * Builds an ad card that shows up to three images, IMAGE1 to IMAGE3 in that order and only those
 * present, stacked in one spot and cross-faded in a loop. Whenever a size is applied, buildSlides
 * lays out a white backdrop, the images, the icons and the overlay views, and it shows the first
 * image. A ticker posted every 100 ms on mainHandler feeds wall-clock time to advance, which
 * accumulates elapsed time and starts a crossfade once displayMillis is passed. onResume restarts
 * the ticker from a fresh timer, and onPauseAd removes it.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;

public class ImageSlideshowCard extends ShadowCardAdView {


    //the number of Images and ordered appearance
    private static final AdField[] imageTypes = {AdField.IMAGE1, AdField.IMAGE2, AdField.IMAGE3};

    /**
     * Index into childViews of the image now shown; it stays -1 until slides are built with at
     * least one image.
     */
    protected int currentIndex = -1;
    /**
     * -1 means the next advance call only records the time, so a pause or a rebuild does not count
     * as elapsed display time.
     */
    protected long lastTickMillis = -1;
    /**
     * Can go negative: after a switch it is set to minus the transition time, so the fade does not
     * eat into the next display period.
     */
    protected long elapsedMillis = 0;
    protected long displayMillis = 3000;
    protected long transitionMillis = 500;
    protected View overlayView2 = null;
    /**
     * Reposts itself 100 ms later each time advance returns true; an exception skips the repost
     * and ends the loop until onResume or a width change posts it again.
     */
    Runnable ticker = new Runnable() {
        @Override
        public void run() {
            try {
                if (advance(System.currentTimeMillis())) {
                    if (mainHandler != null) {
                        mainHandler.postDelayed(ticker, 100L);
                    }
                }

            } catch (Exception ex) {
                // ignored
            }
        }
    };


    public ImageSlideshowCard(Context context, ViewType viewType, AdData2 adData, AdEventSink eventSink) {
        super(context, viewType, adData, eventSink);

        // Configured times override the 3000 ms display and 500 ms transition defaults; negative
        // values are clamped to zero below.
        if (this.adData.hasConfig(EffectSettingKey.TRANSITION_TIME)) {
            transitionMillis = (long) this.adData.getConfigValue(EffectSettingKey.TRANSITION_TIME);
        }
        if (this.adData.hasConfig(EffectSettingKey.DISPLAY_TIME)) {
            displayMillis = (long) this.adData.getConfigValue(EffectSettingKey.DISPLAY_TIME);
        }

        if (transitionMillis < 0) {
            transitionMillis = 0;
        }

        if (displayMillis < 0) {
            displayMillis = 0;
        }
    }

    protected RelativeLayout.LayoutParams createSizeRect() {
        int h = getImageHeight(AdField.IMAGE1);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, h);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        int borderPadding = 0;
        // Bordered cards push the slides down by the card padding as well as by the border size.
        if (hasCardBorder) {
            borderPadding = config.getDimension(LayoutDimension.CARD_T_BTM_PD);
        }
        layoutParams.topMargin = borderSize + borderPadding;


        return layoutParams;
    }

    @Override
    public void markSizeApplied(int width) {
        super.markSizeApplied(width);

        // rebuild the slides for the new size
        buildSlides(cardLayout);
    }

    @Override
    public void markSizeApplied(CEAdSize adSize) {
        super.markSizeApplied(adSize);
        // rebuild the slides for the new size
        buildSlides(cardLayout);
    }

    @Override
    protected RelativeLayout.LayoutParams createCopyParams() {
        return createSizeRect();
    }

    private void buildSlides(final RelativeLayout viewGroup) {

        // Touches on the layout and on each image go to the card's touch listener.
        viewGroup.setEnabled(true);
        viewGroup.setOnTouchListener(createTouchListener());


        int bgColor = Color.WHITE;
        RelativeLayout.LayoutParams aspectRatioLayoutParams = createSizeRect();
        overlayView2 = new View(this.context);
        overlayView2.setLayoutParams(aspectRatioLayoutParams);
        overlayView2.setBackgroundColor(bgColor);
        // The backdrop carries the anchor id, so icons placed in a container other than cardLayout
        // can be positioned relative to it.
        overlayView2.setId(this.anchorViewId);
        viewGroup.addView(overlayView2);

        //build the image append all to viewRoot
        childViews = new ArrayList<>();
        for (AdField imageType : imageTypes) {
            if (adData.hasField(imageType)) {
                final ImageView imageView = new ImageView(this.context);
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                // Every image shares the same LayoutParams instance and starts invisible at zero
                // alpha, so only the one chosen below shows.
                imageView.setLayoutParams(aspectRatioLayoutParams);
                imageView.setOnTouchListener(createTouchListener());
                ViewAlphas.setAlpha(imageView, 0);
                imageView.setVisibility(View.INVISIBLE);
                loadImage(imageType, imageView);
                this.childViews.add(imageView);
                viewGroup.addView(imageView);
            }
        }


        //start transition
        lastTickMillis = -1;
        if (childViews.size() > 0) {
            currentIndex = 0;
            final View currentView = childViews.get(currentIndex);
            currentView.setVisibility(View.VISIBLE);
            ViewAlphas.setAlpha(currentView, 1);
        }

        //ad icon and sponsor icon
        if (!hideAdIcon) {
            // Icons added to cardLayout itself take anchor 0, and in any other container they
            // anchor to the backdrop; all of these are added after the images, so they draw on
            // top.
            if (viewGroup.equals(this.cardLayout)) {
                this.topView = createAdIcon(false, 0);
            } else {
                this.topView = createAdIcon(false, this.anchorViewId);
            }
            if (this.topView != null) {
                viewGroup.addView(this.topView);
            }
        }
        if (!hideSponsorIcon) {
            final int sponsorIconService = config.getDimension(LayoutDimension.AD_SPONSOR_ICON_W);
            final int sponsorIconHeight = config.getDimension(LayoutDimension.AD_SPONSOR_ICON_H);
            final int sponsorIconMargin = config.getDimension(LayoutDimension.AD_SPONSOR_ICON_MG);

            if (viewGroup.equals(this.cardLayout)) {
                this.bottomView = createSponsorIcon(sponsorIconService, sponsorIconHeight, sponsorIconMargin, false, 0, false, false);

            } else {
                this.bottomView = createSponsorIcon(sponsorIconService, sponsorIconHeight, sponsorIconMargin, false, this.anchorViewId, false, false);
            }
            if (this.bottomView != null) {
                viewGroup.addView(this.bottomView);
            }
        }

        if (this.countdownView != null) {
            viewGroup.addView(this.countdownView);
        }

        if (this.adCountView != null) {
            viewGroup.addView(this.adCountView);
        }

        // Seeds lastTickMillis, which was reset to -1 above, so the display timer starts now.
        this.advance(System.currentTimeMillis());
    }

    @Override
    protected void onWidthMeasured(int width) {

        //interrupt the current transition
        if (mainHandler != null) {
            // Stops the pending tick so that no transition is driven while the views are being
            // resized.
            mainHandler.removeCallbacks(ticker);
        }

        //updating the screen
        overlayView2.setLayoutParams(createSizeRect());
        for (View iv : childViews) {
            // Drops any running view animation before each image gets fresh params.
            iv.clearAnimation();
            ((ImageView) iv).setLayoutParams(createSizeRect());
        }
        if (advance(System.currentTimeMillis())) {
            if (mainHandler != null) {
                mainHandler.postDelayed(ticker, 100L);
            }
        }
        this.advance(width);

    }

    /**
     * Returns the slideshow height, not a URL. It is IMAGE1 scaled to adWidth and also stored in
     * adHeight. Example: 600×400 at adWidth 300 gives 200. An image 0 wide gives 0.
     */
    @Override
    public int getTrackingUrl() {
        //calculate the slideshow height
        int trackingUrl;
        ImageAdItem ai = (ImageAdItem) this.adData.getField(AdField.IMAGE1);
        int originWidth = ai.getWidth();
        int originHeight = ai.getHeight();
        if (originWidth == 0) {
            trackingUrl = 0;
        } else {
            float ratio = (float) this.adWidth / (float) originWidth;
            this.adHeight = (int) ((float) originHeight * ratio);
            trackingUrl = this.adHeight;
        }

        return trackingUrl;
    }

    private void crossfade(final int fromIndex, final int toIndex) {
        final View from = childViews.get(fromIndex);
        final View to = childViews.get(toIndex);
        // The outgoing image fades to zero and turns invisible at the end, while the incoming one
        // becomes visible at the start and fades to one; both run in parallel over
        // transitionMillis.
        ViewAnimator.animate(from)
                .alpha(0)
                .setDuration(transitionMillis)
                .setListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animator2 animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator2 animator) {
                        from.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator2 animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator2 animator) {

                    }
                })
                .start();
        ViewAnimator.animate(to)
                .alpha(1)
                .setDuration(transitionMillis)
                .setListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animator2 animator) {
                        to.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator2 animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator2 animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator2 animator) {

                    }
                })
                .start();
    }

    protected boolean advance(long millis) {
        // Timeline with the defaults: ticks every 100 ms push elapsed past 3000 at about 3100, the
        // index moves on (2 wraps to 0 with three images), and elapsed becomes -500, so the next
        // switch comes about 3500 ms later, 500 of which is the fade.
        if (lastTickMillis == -1) {
            lastTickMillis = millis;
        } else {
            elapsedMillis += millis - lastTickMillis;
            lastTickMillis = millis;

            if (elapsedMillis > displayMillis) {
                final int previous = currentIndex;
                currentIndex = (currentIndex + 1) % childViews.size();
                crossfade(previous, currentIndex);
                elapsedMillis = -transitionMillis;
            }
        }
        // Always true, so the ticker keeps running until it is removed.
        return true;
    }

    @Override
    public boolean onResume() {
        if (!super.onResume()) {
            return false;
        }

        // Resetting both counters gives the current image a full display period after a resume.
        lastTickMillis = -1;
        elapsedMillis = 0;
        if (advance(System.currentTimeMillis())) {
            if (mainHandler != null) {
                // Removing first means repeated resumes leave only one ticker posted.
                mainHandler.removeCallbacks(ticker);
                mainHandler.postDelayed(ticker, 100L);
            }
        }
        return true;
    }

    @Override
    public boolean onPauseAd() {
        if (!super.onPauseAd()) {
            return false;
        }

        if (mainHandler != null) {
            // Stops the loop; elapsed time is kept here, but onResume zeroes it.
            mainHandler.removeCallbacks(ticker);
        }
        return true;
    }
}
