/*
 * Shows a single-image ad in a shadowed card. onLayoutReady builds the image view, starts loading
 * IMAGE1 into it, adds shadows and then the optional ad icon, sponsor icon, countdown and ad count
 * views. onWidthMeasured resizes the image and updates compact mode. getTrackingUrl derives
 * adHeight from the image's aspect ratio.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageAdView extends ShadowCardAdView {
    public ImageAdView(
            final Context context,
            final ViewType viewType,
            final AdData2 data,
            final AdEventSink eventSink
    ) {
        super(context, viewType, data, eventSink);
    }

    protected RelativeLayout.LayoutParams createSizeRect() {
        // The rectangle is adWidth by the IMAGE1 height, centred and pushed down by borderSize.
        // Subclasses change the frame by overriding this method or by changing borderSize.
        RelativeLayout.LayoutParams sizeRect = new RelativeLayout.LayoutParams(adWidth, getImageHeight(AdField.IMAGE1));
        sizeRect.addRule(RelativeLayout.CENTER_IN_PARENT);
        sizeRect.topMargin = borderSize;
        return sizeRect;
    }

    @Override
    protected void onLayoutReady(RelativeLayout relativeLayout) {
        //image
        logoView = new ImageView(context);
        logoView.setBackgroundColor(Color.WHITE);
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoView.setLayoutParams(createSizeRect());
        logoView.setOnTouchListener(createTouchListener());

        //layout
        relativeLayout.setEnabled(true);
        // Both the image and the whole layout get touch listeners, so a touch on either one is
        // handled.
        relativeLayout.setOnTouchListener(createTouchListener());

        logoView.setId(anchorViewId);
        loadImage(AdField.IMAGE1, logoView);

        relativeLayout.addView(logoView);

        // Shadows are added after the image but before the icons, so the icons stack above them.
        addShadows((ViewGroup) relativeLayout);

        // Each icon is created only when it is not hidden, and it is added only if creation
        // returned a view.
        if (!hideAdIcon) {
            topView = createAdIcon(false, 0);
            if (topView != null) {
                relativeLayout.addView(topView);
            }
        }

        if (!hideSponsorIcon){
            bottomView = createSponsorIcon(
                    config.getSize(LayoutDimension.AD_SPONSOR_ICON_W),
                    config.getSize(LayoutDimension.AD_SPONSOR_ICON_H),
                    config.getSize(LayoutDimension.AD_SPONSOR_ICON_MG),
                    false, 0, false, false
            );
            if (bottomView != null) {
                relativeLayout.addView(bottomView);
            }
        }

        if (countdownView != null) {
            relativeLayout.addView(countdownView);
        }

        if (adCountView != null){
            relativeLayout.addView(adCountView);
        }
        // Compact mode is set from adWidth here and from the measured width in onWidthMeasured.
        updateCompactMode(adWidth);
    }

    @Override
    protected void onWidthMeasured(int width) {
        super.onWidthMeasured(width);
        //image
        logoView.setLayoutParams(createSizeRect());
        updateCompactMode(width);
    }

    @Override
    public int getTrackingUrl() {
        ImageAdItem image1 = (ImageAdItem) this.adData.getItem(AdField.IMAGE1);
        int width = image1.getWidth();
        int height = image1.getHeight();
        // Returns 0 without touching adHeight when the width is 0.
        if (width == 0) {
            return 0;
        } else {
            // Example: a 600 by 400 image at an adWidth of 300 gives 400 times 0.5, so adHeight is
            // 200.
            adHeight = (int) (height * ((float) adWidth / width));
            return adHeight;
        }
    }

}
