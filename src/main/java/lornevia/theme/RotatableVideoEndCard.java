/*
 * Full-screen video end card that rotates its views to offset the mismatch between the display
 * rotation and the video's shape. The constructor fixes the video's fitted size and the starting
 * angle, which is 0, 90 or -90. bindViewableView builds the end card image, the dim call-to-action
 * overlay and the labelled button, then hides them, applies the angle and adds everything to the
 * container. onConfigurationChanged recomputes the angle and reapplies it. The first
 * onEndCardHidden with the end card ready calls showEndCard, and endCardDismissed then makes
 * canShowEndCard return false.
 */
package lornevia.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RotatableVideoEndCard extends VideoCardView {
    /**
     * Angle in degrees used for the rotated cases; computeRotation yields only 0, this value or
     * its negative.
     */
    private static final int RIGHT_ANGLE = 90;
    /**
     * mainMargin and secondaryMargin are captured in createButtonView and reused by
     * applyButtonRotation; both stay 0 until that call.
     */
    private int mainMargin;
    /**
     * scaledWidth and scaledHeight are fixed in the constructor and returned by getScaledWidth and
     * getScaledHeight.
     */
    private int scaledWidth = 0;
    private int scaledHeight = 0;
    private float rotationAngle = 0.0F;
    private int secondaryMargin;
    /**
     * buttonSizeA and buttonSizeB hold the engage spec's width and height from createEngageView;
     * while they are 0, applyRotation's tx offset is 0.
     */
    private float buttonSizeA = 0.0F;
    private float buttonSizeB = 0.0F;
    /**
     * True when the video's width does not exceed its height, as computed by isVideoLandscape. It
     * picks the scaler bounds, the engage spec side and the computeRotation table.
     */
    protected boolean isLandscape = true;
    /**
     * Set by showEndCard; from then on canShowEndCard returns false.
     */
    protected boolean endCardDismissed = false;
    /**
     * These three views are null until bindViewableView, and the last two stay null when the ad
     * has no CALL_TO_ACTION asset.
     */
    protected ScalableImageView endCardButton = null;
    protected ScalableImageView callToActionOverlay = null;
    protected RelativeLayout engageLayout = null;

    public RotatableVideoEndCard(Context context, ViewType viewType, AdData2 adData, AdEventSink eventSink) {
        super(context, viewType, adData, eventSink);
        this.isLandscape = isVideoLandscape(adData);
        this.rotationAngle = computeRotation(context, this.isLandscape);
        int maxWidth;
        // Bounds come from the landscape scaler when isLandscape holds, otherwise from the
        // portrait scaler.
        if (this.isLandscape) {
            maxWidth = this.landscapeScaler.getWidth();
        } else {
            maxWidth = this.portraitScaler.getWidth();
        }
        int maxHeight;
        if (this.isLandscape) {
            maxHeight = this.landscapeScaler.getHeight();
        } else {
            maxHeight = this.portraitScaler.getHeight();
        }
        // The VIDEO asset must exist and be a VideoAdItem, or this cast or the size calls throw.
        VideoAdItem videoItem = (VideoAdItem) adData.getAsset(AdField.VIDEO);
        int videoHeight = videoItem.getHeight();
        int videoWidth = videoItem.getWidth();
        // Fit case, e.g. bounds 1280x720 and video 640x480 give ratios 2.0 and 1.5. Since 2.0 >
        // 1.5 the smaller ratio wins, giving 960x720.
        if (videoWidth <= maxWidth && videoHeight <= maxHeight) {
            // the video fits: scale it up until one side reaches the limit
            float widthRatio = (float) maxWidth / videoWidth;
            float heightRatio = (float) maxHeight / videoHeight;
            if (widthRatio > heightRatio) {
                this.scaledWidth = (int) (videoWidth * heightRatio);
                this.scaledHeight = maxHeight;
            } else {
                this.scaledWidth = maxWidth;
                this.scaledHeight = (int) (videoHeight * widthRatio);
            }
        } else {
            // the video is too large: scale it down to fit
            float widthRatio = (float) videoWidth / maxWidth;
            float heightRatio = (float) videoHeight / maxHeight;
            if (widthRatio > heightRatio) {
                this.scaledWidth = maxWidth;
                this.scaledHeight = (int) (videoHeight / widthRatio);
            } else {
                this.scaledWidth = (int) (videoWidth / heightRatio);
                this.scaledHeight = maxHeight;
            }
        }
        this.fullScreenFlag = true;
    }

    @Override
    protected boolean hasEngageOverlay() {
        return false;
    }

    @Override
    protected boolean isInteractive() {
        return false;
    }

    @Override
    protected RelativeLayout.LayoutParams createVideoLayoutParams() {
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(getScaledWidth(), getScaledHeight());
        // Unlike the parent's top-left placement, the fitted video is centered in the container.
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return videoLayoutParams;
    }

    @Override
    protected View.OnClickListener createClickListener() {
        return null;
    }

    @Override
    public void bindViewableView(ViewableRelativeLayout container) {
        super.bindViewableView(container);
        // createEndCard, createCallToActionOverlay and createEngageLayout must run before
        // hideEndCardViews and applyRotation, which act on their results.
        this.endCardButton = createEndCard();
        this.callToActionOverlay = createCallToActionOverlay();
        this.engageLayout = createEngageLayout();
        hideEndCardViews();
        // 4 is View.INVISIBLE, so the badge keeps its space but stays hidden until showOverlays.
        ThreadUtils2.prepareViews(this.closeButton);
        ThreadUtils2.setVisibility(4, this.badgeView);
        // applyRotation uses skipButton, countdownView and the parent's endCard without null
        // checks, and closeButton's id whenever overlayButton exists. Those views must already
        // exist here.
        applyRotation(this.rotationAngle);
        // The end card views go into the container hidden, and showEndCard later reveals them.
        ThreadUtils2.addViews(container, new View[]{this.endCard, this.closeButton, this.overlayButton, this.badgeView, this.videoView, this.endCardButton, this.callToActionOverlay, this.engageLayout, this.countdownView, this.skipButton});
        onViewsAdded();
    }

    @Override
    protected int getScaledWidth() {
        return this.scaledWidth;
    }

    @Override
    protected int getScaledHeight() {
        return this.scaledHeight;
    }

    @Override
    public boolean canShowEndCard() {
        // Once showEndCard has run, this returns false whatever the superclass would say.
        if (this.endCardDismissed) {
            return false;
        }
        return super.canShowEndCard();
    }

    @Override
    protected void onEndCardShown() {
        super.onEndCardShown();
        if (this.countdownView != null) {
            this.countdownView.start();
        }
    }

    @Override
    protected void onEndCardHidden() {
        super.onEndCardHidden();
        // hasEngageOverlay is false here, so a ready end card is always shown on hide; otherwise
        // the countdown is paused.
        if ((this.endCardReady) && (!hasEngageOverlay())) {
            showEndCard();
        } else if (this.countdownView != null) {
            this.countdownView.pause();
        }
    }

    @Override
    protected ScalableImageView createButtonView(int width, int height, int secondaryMargin, int mainMargin, int viewId) {
        // Note the argument order: secondaryMargin comes before mainMargin.
        this.mainMargin = mainMargin;
        this.secondaryMargin = secondaryMargin;
        return super.createButtonView(width, height, secondaryMargin, mainMargin, viewId);
    }

    @Override
    protected WaveContainer createEngageView() {
        EndCardLayoutSpec endCardLayoutSpec;
        RelativeLayout.LayoutParams layoutParams;
        // When isLandscape holds, the left spec puts its vertical margin at the top and its
        // horizontal margin at the left. Otherwise the right spec puts the horizontal margin at
        // the top and the vertical margin at the right.
        if (this.isLandscape) {
            endCardLayoutSpec = createLeftEndCardSpec();
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, endCardLayoutSpec.getHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = endCardLayoutSpec.getVerticalMargin();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = endCardLayoutSpec.getHorizontalMargin();
        } else {
            endCardLayoutSpec = createRightEndCardSpec();
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, endCardLayoutSpec.getHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = endCardLayoutSpec.getHorizontalMargin();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = endCardLayoutSpec.getVerticalMargin();
        }

        // Stored for applyRotation, which shifts views by half the difference between these two
        // sizes.
        this.buttonSizeA = endCardLayoutSpec.getWidth();
        this.buttonSizeB = endCardLayoutSpec.getHeight();

        WaveContainer waveContainer = WaveContainer.create(this.context, endCardLayoutSpec, layoutParams, ScreenMode.NORMAL);
        waveContainer.setOnTouchListener(this.touchListener);

        return waveContainer;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the display rotation can change; isLandscape depends on the video and is not
        // recomputed.
        this.rotationAngle = computeRotation(this.context, this.isLandscape);
        if (this.badgeView != null) {
            this.badgeView.applyRotation(this.rotationAngle);
        }
        applyRotation(this.rotationAngle);
    }

    @Override
    protected void hideOverlays() {
        super.hideOverlays();
        // 4 is View.INVISIBLE; these overlays keep their layout space while hidden.
        ThreadUtils2.setVisibility(4, new View[]{this.closeButton, this.badgeView, this.overlayButton});
    }

    @Override
    protected void showOverlays() {
        super.showOverlays();
        // 0 is View.VISIBLE. The badge rotation is reapplied on each show so it matches the
        // current angle.
        ThreadUtils2.setVisibility(0, new View[]{this.closeButton, this.badgeView, this.overlayButton});
        if (this.badgeView != null) {
            this.badgeView.applyRotation(this.rotationAngle);
        }
    }

    @Override
    protected boolean hasDelayedClose() {
        return false;
    }

    /**
     * Puts a SKIPPABLE_SIZE square in a corner with SKIPPABLE_MARGIN: top-right at 0, bottom-right
     * at 90, top-left at -90. New params on each call drop margins left over from an earlier
     * angle.
     */
    private void layoutSkipButton(CountdownCircleView skip, float rotation, ScreenSizeConfig sizes) {
        int size = sizes.getSize(LayoutDimension.SKIPPABLE_SIZE);
        int margin = sizes.getSize(LayoutDimension.SKIPPABLE_MARGIN);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

        if (rotation == 0) {
            params.topMargin = margin;
            params.rightMargin = margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (rotation == RIGHT_ANGLE) {
            params.bottomMargin = margin;
            params.rightMargin = margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (rotation == -RIGHT_ANGLE) {
            params.topMargin = margin;
            params.leftMargin = margin;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }

        skip.setLayoutParams(params);
    }

    private void layoutEndCardButton(ScalableImageView button, float rotation, ScreenSizeConfig sizes) {
        int size = sizes.getSize(LayoutDimension.SKIPPABLE_MASK_SIZE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        if (rotation == 0.0F) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (rotation == RIGHT_ANGLE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (rotation == -RIGHT_ANGLE) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        button.setLayoutParams(params);
    }

    /**
     * Loads the ENDCARD1 image and makes it tappable through its own touch listener.
     */
    protected ScalableImageView createEndCard() {
        ScalableImageView endCard = createImageView();
        loadImage(AdField.ENDCARD1, endCard);
        endCard.setOnTouchListener(createTouchListener());

        return endCard;
    }

    protected ScalableImageView createCallToActionOverlay() {
        // Returns null when there is no CALL_TO_ACTION asset. Otherwise the view is a black
        // background with alpha 128 of 255, about half opacity, laid over the content.
        ScalableImageView callToActionOverlay = null;
        Asset cta = this.adData.getAsset(AdField.CALL_TO_ACTION);
        if (cta != null) {
            callToActionOverlay = createImageView();
            callToActionOverlay.setBackgroundColor(Color.BLACK);
            callToActionOverlay.getBackground().setAlpha(128);
            callToActionOverlay.setOnTouchListener(createTouchListener());
        }
        return callToActionOverlay;
    }

    protected RelativeLayout createEngageLayout() {
        // One LayoutParams instance of VIEW_MORE_W by VIEW_MORE_H, centered, serves both the
        // background and the label, so the text sits on top of the button image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                this.config.getSize(LayoutDimension.VIEW_MORE_W),
                this.config.getSize(LayoutDimension.VIEW_MORE_H)
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout engageLayout = null;
        // Without a CALL_TO_ACTION asset no layout is built and null is returned.
        Asset callToAction = adData.getAsset(AdField.CALL_TO_ACTION);
        if (callToAction != null) {
            engageLayout = new RelativeLayout(this.context);
            ScalableImageView engageBackground = new ScalableImageView(this.context, this.config.getSize(LayoutDimension.VIEW_MORE_W), this.config.getSize(LayoutDimension.VIEW_MORE_H));
            engageBackground.setLayoutParams(params);
            engageBackground.setBackgroundDrawable(this.drawableProvider.loadDrawable("rewarded_video_cta_btn.png"));
            engageBackground.setOnClickListener(this.clickListener);

            TextView buttonLabel = new TextView(this.context);
            buttonLabel.setText(getCallToActionText(this.adData));
            buttonLabel.setLayoutParams(params);
            // 17 is Gravity.CENTER, which centers the text both horizontally and vertically in the
            // label.
            buttonLabel.setGravity(17);
            buttonLabel.setTypeface(null, Typeface.BOLD);
            buttonLabel.setTextColor(Color.parseColor("#ffffff"));
            buttonLabel.setOnClickListener(this.clickListener);
            // Text size is taken as raw pixels from the config, not scaled sp.
            buttonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.config.getSize(LayoutDimension.VIEW_MORE_TEXT_SIZE));

            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            engageLayout.setLayoutParams(containerParams);
            engageLayout.addView(engageBackground);
            engageLayout.addView(buttonLabel);
        }

        return engageLayout;
    }

    protected void showEndCard() {
        // Shows the three end card views and hides the close button, badge and overlay button
        // behind them.
        ThreadUtils2.setVisibility(View.VISIBLE, new View[]{this.endCardButton});
        ThreadUtils2.setVisibility(View.VISIBLE, new View[]{this.callToActionOverlay});
        ThreadUtils2.setVisibility(View.VISIBLE, new View[]{this.engageLayout});
        ThreadUtils2.setVisibility(View.GONE, new View[]{this.closeButton, this.badgeView, this.overlayButton});

        // Marks the card so canShowEndCard refuses any later request.
        this.endCardDismissed = true;
    }

    protected void hideEndCardViews() {
        // Uses GONE, not INVISIBLE, so the hidden end card views take no layout space.
        ThreadUtils2.setVisibility(View.GONE, new View[]{this.endCardButton});
        ThreadUtils2.setVisibility(View.GONE, new View[]{this.callToActionOverlay});
        ThreadUtils2.setVisibility(View.GONE, new View[]{this.engageLayout});
    }

    /**
     * Applies one angle to every view. It runs from bindViewableView and on each configuration
     * change.
     */
    private void applyRotation(float rotation) {
        rotateView(this.closeButton, rotation);

        // Skip and countdown views are re-laid out to the corner for this angle before being
        // rotated.
        layoutSkipButton(this.skipButton, rotation, this.config);
        layoutSkipButton(this.countdownView, rotation, this.config);

        rotateView(this.videoView, rotation);
        rotateView(this.countdownView, rotation);
        // shift rotated views so they stay aligned with the engage view
        float tx = 0.0F;
        // e.g. a spec width of 300 and height of 100 give tx = 150 - 50 = 100 at 90 degrees, and
        // -100 at -90 degrees.
        if (rotation == RIGHT_ANGLE) {
            tx = (this.buttonSizeA * 0.5F - this.buttonSizeB * 0.5F);
        } else if (rotation == -RIGHT_ANGLE) {
            tx = -(this.buttonSizeA * 0.5F - this.buttonSizeB * 0.5F);
        }
        // The close button is rotated again here, this time also shifted by tx on both axes.
        rotateViewWithOffset(this.closeButton, rotation, tx, tx);
        if (this.overlayButton != null) {
            applyButtonRotation(this.overlayButton, rotation);
            float ty = 0.0F;
            if ((rotation == RIGHT_ANGLE) || (rotation == -RIGHT_ANGLE)) {
                // At 90 degrees, an overlay 200 wide and 80 high gets ty = 120 * 0.5 * 1 = 60; at
                // -90 degrees the sign flips to -60. The overlay must already have layout params.
                ty = ((float) this.overlayButton.getLayoutParams().width - this.overlayButton.getLayoutParams().height) * 0.5F * (rotation / RIGHT_ANGLE);
            }
            // The vertical shift adds twice the engage offset to ty, so with tx 100 and ty 60 it
            // is 260.
            rotateViewWithOffset(this.overlayButton, rotation, ty, tx * 2.0F + ty);
        }
        if (this.badgeView != null) {
            applyBadgeRotation(this.badgeView, rotation);
            rotateView(this.badgeView, rotation);
        }

        rotateView(this.endCardButton, rotation);
        rotateView(this.callToActionOverlay, rotation);
        rotateView(this.engageLayout, rotation);
        // Rotates the parent's endCard view, which is separate from endCardButton, and assumes it
        // is not null.
        rotateEndCardButton(rotation);
    }

    /**
     * A zero duration applies the rotation at once, without animation; null views are skipped.
     */
    private void rotateView(View view, float rotation) {
        if (view != null) {
            ViewAnimator.animate(view)
                    .setDuration(0L)
                    .rotation(rotation);
        }
    }

    private void rotateViewWithOffset(View view, float rotation, float dx, float dy) {
        if (view != null) {
            ViewAnimator.animate(view)
                    .setDuration(0L)
                    .rotation(rotation)
                    .translationX(dx)
                    .translationY(dy);
        }
    }

    protected void rotateEndCardButton(float rotation) {
        ViewAnimator.animate(this.endCard)
                .setDuration(0L)
                .rotation(rotation);
    }

    /**
     * The CALL_TO_ACTION asset must be a TextAdItem; with no data or no asset an empty label
     * results.
     */
    private String getCallToActionText(AdData2 adData) {
        if (adData != null) {
            Asset callToAction = adData.getAsset(AdField.CALL_TO_ACTION);
            if (callToAction != null) {
                return ((TextAdItem) callToAction).getText();
            }
        }

        return "";
    }


    /**
     * Display rotations 0 to 3 are Surface.ROTATION_0, 90, 180 and 270. ROTATION_0 and
     * ROTATION_180 give 90 when isLandscape is false. ROTATION_90 gives -90 and ROTATION_270 gives
     * 90 when isLandscape is true. Every other case gives 0.
     */
    private float computeRotation(Context context, boolean isLandscape) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        float result = 0.0F;
        switch (rotation) {
            case 0:
                if (!isLandscape) {
                    result = 90.0F;
                }
                break;
            case 1:
                if (isLandscape) {
                    result = -90.0F;
                }
                break;
            case 2:
                if (!isLandscape) {
                    result = 90.0F;
                }
                break;
            case 3:
                if (isLandscape) {
                    result = 90.0F;
                }
                break;
            default:
                break;
        }

        return result;
    }

    private boolean isVideoLandscape(AdData2 data) {
        VideoAdItem videoItem = (VideoAdItem) data.getAsset(AdField.VIDEO);
        int height = videoItem.getHeight();
        // e.g. a 720x1280 or a square 720x720 video yields true, and a 1280x720 video yields
        // false.
        return videoItem.getWidth() <= height;
    }

    /**
     * Snaps a view to a corner: top-left at 0, bottom-left at -90, top-right at 90. Other angles
     * leave the rules unchanged. The view must already hold RelativeLayout.LayoutParams.
     */
    private void applyRotationParams(View v, int rotationAngle) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        switch (rotationAngle) {
            case 0:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                break;
            case -RIGHT_ANGLE:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                break;
            case RIGHT_ANGLE:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                break;
        }
        v.setLayoutParams(params);
    }

    /**
     * After the corner rules, the overlay is chained to the close button: to its right at 0, above
     * it at -90 and below it at 90. The parent alignment on the shared side is cleared, and the
     * captured margins are applied.
     */
    private void applyButtonRotation(ScalableImageView target, float rotation) {
        applyRotationParams(target, (int) rotation);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
        switch ((int) rotation) {
            case 0:
                params.topMargin = this.mainMargin;
                params.leftMargin = this.secondaryMargin;
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ABOVE, 0);
                params.addRule(RelativeLayout.RIGHT_OF, this.closeButton.getId());
                break;
            case -RIGHT_ANGLE:
                params.bottomMargin = this.secondaryMargin;
                params.leftMargin = this.mainMargin;
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ABOVE, this.closeButton.getId());
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                break;
            case RIGHT_ANGLE:
                params.topMargin = this.secondaryMargin;
                params.rightMargin = this.mainMargin;
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.BELOW, this.closeButton.getId());
                params.addRule(RelativeLayout.ABOVE, 0);
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                break;
        }
        target.setLayoutParams(params);
    }

    private void applyBadgeRotation(AutoHideTextView target, float rotation) {
        // Badge gets only the corner rules, with no margins or chaining.
        applyRotationParams(target, (int) rotation);
    }

    private void applyEngageRotation(WaveContainer engageEndCard, float rotation) {
        applyRotationParams(engageEndCard, (int) rotation);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) engageEndCard.getLayoutParams();
        if (rotation == 0.0F) {
            EndCardLayoutSpec endSpecNormal = createLeftEndCardSpec();
            params.topMargin = endSpecNormal.getVerticalMargin();
            params.leftMargin = endSpecNormal.getHorizontalMargin();
        } else if (rotation == RIGHT_ANGLE) {
            EndCardLayoutSpec endSpecNormal = createRightEndCardSpec();
            params.topMargin = endSpecNormal.getVerticalMargin();
            params.rightMargin = endSpecNormal.getHorizontalMargin();
        } else if (rotation == -RIGHT_ANGLE) {
            EndCardLayoutSpec endSpecRotate = createRightEndCardSpec();
            params.bottomMargin = endSpecRotate.getVerticalMargin();
            params.leftMargin = endSpecRotate.getHorizontalMargin();
        }

        engageEndCard.setLayoutParams(params);
    }
}
