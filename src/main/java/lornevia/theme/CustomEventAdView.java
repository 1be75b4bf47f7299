/*
 * Hosts a view supplied by a custom event adapter taken from the ad data. The constructor fetches
 * that view and tags it with the anchor id, bindViewableView sizes a black container and adds the
 * view to it, and release destroys the adapter and clears it from the ad data. Each size change
 * keeps the inner view centered and can fix the container height when only the width is automatic.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.torrobex.sdk.CEAdSize;

public class CustomEventAdView extends AdView2 {
    private CustomEventAdapter nativeAd = null;
    private View adView;

    CustomEventAdView(Context context, ViewType placement, AdData2 adData, AdEventSink sink) {
        super(context, placement, adData, sink);

        nativeAd = this.adData.getCustomEvent();
        if (nativeAd != null) {
            adView = nativeAd.getView();
            if (adView != null) {
                adView.setId(anchorViewId);
            }
        }
    }

    @Override
    public void bindViewableView(ViewableRelativeLayout container) {
        super.bindViewableView(container);

        super.adView.setBackgroundColor(Color.BLACK);
        this.applySize(createSize());
        createSizeRect();

        if (adView != null) {
            super.adView.addView(adView);
        }
    }

    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            adData.setCustomEvent(null);
        }
        super.release();
    }

    @Override
    public void applySize(CEAdSize size) {
        super.applySize(size);
        // Recomputes the container height and the inner view's centered params after each size
        // change.
        createSizeRect();
    }

    @Override
    public int getLayoutId() {
        return adSize.isAutoWidth() ? adWidth : adSize.getWidth();
    }

    @Override
    public int getLayoutRes() {
        return adSize.isAutoHeight() ? adHeight : adSize.getHeight();
    }

    private void createSizeRect() {
        if (adSize.isAutoWidth() && !adSize.isAutoHeight()) {
            // The container takes the size's fixed height only when the width is automatic, the
            // height is fixed and no height has been measured yet (negative).
            if (adHeight < 0) {
                super.adView.getLayoutParams().height = adSize.getHeight();
            }
        }

        if (adView != null) {
            adView.setLayoutParams(createCenteredParams());
        }
    }
}
