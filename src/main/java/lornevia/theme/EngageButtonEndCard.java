/*
 * Full-screen end card that lays a tappable engage button over a SplashVideoView. bindViewableView
 * builds the button and gives it the shared touch listener. It then adds the views in two batches,
 * with the countdown and onViewsAdded in between. onEndCardShown reveals the button and starts the
 * countdown, and onEndCardHidden hides the button and pauses the countdown. The button either
 * covers a configured engage area scaled to the current height, or sits in the bottom-right corner
 * showing the action button image.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class EngageButtonEndCard extends SplashVideoView {
    /**
     * Null until bindViewableView runs, and stays null when a subclass's createEngageButton
     * returns null, so each use checks for null first.
     */
    private ImageButton engageButton = null;

    private EngageArea engageArea = null;

    public EngageButtonEndCard(Context context, ViewType viewType, AdData2 data, AdEventSink eventSink) {
        super(context, viewType, data, eventSink);
        // Set before any binding, so onEndCardShown skips the countdown restart unless something
        // clears the flag later.
        this.fullScreenFlag = true;
    }

    @Override
    protected RelativeLayout.LayoutParams createVideoLayoutParams() {
        // The video gets exactly the scaled size and no position rules, so the RelativeLayout
        // places it at the top-left.
        return new RelativeLayout.LayoutParams(getScaledWidth(), getScaledHeight());
    }

    @Override
    protected boolean hasEngageOverlay() {
        // Returning true makes onEndCardHidden pause the countdown whether or not the end card is
        // ready.
        return true;
    }

    @Override
    public void bindViewableView(ViewableRelativeLayout view) {
        super.bindViewableView(view);
        // createEngageButton can return null, which is why the listener is attached only after a
        // check.
        this.engageButton = createEngageButton();
        if (this.engageButton != null) {
            this.engageButton.setOnTouchListener(createTouchListener());
        }
        // The engage button can be null in this array when a subclass drops it.
        ThreadUtils2.addViews(view, new View[]{this.endCard, this.engageButton, this.progressValue, this.overlayButton, this.bottomView, this.topView});
        addCountdownTo((ViewGroup) view);
        onViewsAdded();
        ThreadUtils2.addViews(view, new View[]{this.badgeView, this.videoView});
    }

    /**
     * Builds a new button on both paths; subclasses may override to return null and have no button
     * at all.
     */
    protected ImageButton createEngageButton() {
        ImageButton engageButton = null;

        // With a configured engage area the button becomes an invisible touch region over that
        // area; without one it is a visible image button in the corner.
        if (this.adData.getConfig().hasValue(EffectSettingKey.ENGAGE_AREA)) {
            this.engageArea = this.adData.getConfig().getEngageArea();
            // engage area coordinates are given for a 720 px high layout
            float scale = getScaledHeight() / 720.0F;

            // Sizes and margins are scaled and truncated to whole pixels, e.g. a scaled height of
            // 1080 gives scale 1.5, so a 200x100 area at (40, 60) becomes 300x150 with left margin
            // 60 and top margin 90.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (this.engageArea.getWidth() * scale), (int) (this.engageArea.getHeight() * scale));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = ((int) (this.engageArea.getX() * scale));
            layoutParams.topMargin = ((int) (scale * this.engageArea.getY()));

            engageButton = new ImageButton(this.context);
            engageButton.setLayoutParams(layoutParams);
            // Clearing the background and loading no image leaves the button drawing nothing, so
            // only its touch area remains.
            engageButton.setBackgroundDrawable(null);
        } else {
            // Fallback size comes from the fixed G_ENGAGE dimensions instead of the video scale.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.dimensions2.getPx(LayoutDimension2.G_ENGAGE_WIDTH), this.dimensions2.getPx(LayoutDimension2.G_ENGAGE_HEIGHT));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            engageButton = new ImageButton(this.context);
            engageButton.setScaleType(ImageView.ScaleType.FIT_XY);
            engageButton.setLayoutParams(layoutParams);

            // FIT_XY, set above, stretches the ACTION_BUTTON image to the full button size
            // whatever its aspect ratio.
            loadImage(AdField.ACTION_BUTTON, engageButton);
        }

        return engageButton;
    }

    @Override
    protected void onEndCardShown() {
        super.onEndCardShown();
        showOverlays();

        if (this.engageButton != null) {
            this.engageButton.setVisibility(View.VISIBLE);
        }
        if (this.countdownView != null) {
            // restart(0L) runs only when fullScreenFlag is false; otherwise the countdown resumes
            // with start().
            if (!this.fullScreenFlag) {
                this.countdownView.restart(0L);
            }
            this.countdownView.start();
        }
    }

    @Override
    protected void onEndCardHidden() {
        super.onEndCardHidden();
        if (this.engageButton != null) {
            this.engageButton.setVisibility(View.GONE);
        }
        // Because hasEngageOverlay returns true in this class, this reduces to a null check, and
        // the countdown pauses whenever it exists.
        if (((!this.endCardReady) || (hasEngageOverlay())) && (this.countdownView != null)) {
            this.countdownView.pause();
        }
    }
}
