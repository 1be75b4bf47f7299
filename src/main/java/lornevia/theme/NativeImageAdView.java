/*
 * Shows a single image ad. Binding paints the view opaque black, adds a centred ImageView loaded
 * with IMAGE1, then adds the ad and sponsor icons unless they are hidden. The centred params built
 * during binding are kept for the two layout getters. applySize resizes through the base class
 * before showing or hiding the sponsor icon by the effective width.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.CEAdSize;

public class NativeImageAdView extends AdView2 {

    private ScalableImageView sponsorIcon = null;

    NativeImageAdView(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        super(context, type, data, sink);
    }


    @Override
    public void bindViewableView(ViewableRelativeLayout rv) {
        super.bindViewableView(rv);

        adView.setBackgroundColor(0xFF000000);
        applyStyle(getStyle());

        adLayoutParams = createCenteredParams();

        ImageView tmpView = null;

        tmpView = new ImageView(context);
        // The image carries anchorViewId, so the anchor id handed to the icon builders below
        // refers to a view already added to rv.
        tmpView.setId(anchorViewId);
        tmpView.setLayoutParams(adLayoutParams);
        tmpView.setLayoutParams(adLayoutParams);
        loadImage(AdField.IMAGE1, tmpView);
        rv.addView(tmpView);

        // Icons are anchored to the image only when the ad size is automatic
        int adIconAnchor = adSize.isAutoWidth() ||
                adSize.isAutoHeight() ?
                anchorViewId : 0;

        if(!hideAdIcon) {
            topView = createAdIcon(false, adIconAnchor);
            if (topView != null) {
                rv.addView(topView);
            }
        }

        if(!hideSponsorIcon) {
            sponsorIcon = createSponsorIcon(
                    config.getDimension(LayoutDimension.AD_SPONSOR_ICON_W),
                    config.getDimension(LayoutDimension.AD_SPONSOR_ICON_H),
                    config.getDimension(LayoutDimension.AD_SPONSOR_ICON_MG),
                    false,
                    adIconAnchor,
                    false,
                    false
            );

            if (sponsorIcon != null) {
                rv.addView(sponsorIcon);
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Returns the content width, or 0 before bindViewableView has run.
        return (adLayoutParams != null) ? adLayoutParams.width : 0;
    }

    @Override
    public int getLayoutRes() {
        // Returns the content height, or 0 before bindViewableView has run.
        return (adLayoutParams != null) ? adLayoutParams.height : 0;
    }

    @Override
    public void applySize(CEAdSize csize) {
        super.applySize(csize);


        // An automatic width uses the view's adWidth for the sponsor check, while a fixed width
        // uses the width csize requests.
        if (csize.isAutoWidth()) {
            updateSponsorVisibility(adWidth);
        } else {
            updateSponsorVisibility(csize.getWidth());
        }

        updateOverlayLayout(csize);
    }


    // Hides the sponsor icon when the ad is narrower than half of the reference width
    private void updateSponsorVisibility(int width) {
        // The float cast keeps the ratio fractional: with a reference width of 320, a width of 150
        // gives 0.469 and hides the icon, while 160 gives exactly 0.5 and shows it.
        if ((float) width / config.getWidth() < 0.5f) {
            // sponsorIcon stays null before binding or when hideSponsorIcon is set, so in those
            // cases the visibility update is skipped.
            if (sponsorIcon != null) {
                sponsorIcon.setVisibility(View.GONE);
            }
        } else {
            if (sponsorIcon != null) {
                sponsorIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set only in bindViewableView, and shared by the image view and the two layout getters.
     */
    private RelativeLayout.LayoutParams adLayoutParams = null;

}
