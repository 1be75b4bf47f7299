/*
 * Hosts a view supplied by a custom event adapter inside a shadowed card. The constructor takes
 * the adapter and its view from the ad data. Each time a size is applied, the view is attached and
 * createSizeRect realigns the card and centres the view. release destroys the adapter and clears
 * it from the ad data, and a successful stop calls acquireRequest on an in-stream adapter.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrobex.sdk.CEAdSize;

public class ExternalAdView extends ShadowCardAdView {
    private View externalView = null;
    private CustomEventAdapter adProvider = null;

    ExternalAdView(
            final Context context,
            final ViewType viewType,
            final AdData2 data,
            final AdEventSink eventSink
    ) {
        super(context, viewType, data, eventSink);
        this.adProvider = data.getCustomEventAdapter();
        this.externalView = this.adProvider.getView();
        if (this.externalView != null) {
            // The anchor id lets createSizeRect align the card to the external view through getId.
            this.externalView.setId(anchorViewId);
        }
    }

    @Override
    public void markSizeApplied(int adWidth) {
        super.markSizeApplied(adWidth);
        attachView(this.adView, this.externalView);
        createSizeRect();
    }

    @Override
    public void markSizeApplied(CEAdSize adSize) {
        super.markSizeApplied(adSize);
        attachView(this.adView, this.externalView);
        createSizeRect();
    }

    @Override
    protected RelativeLayout.LayoutParams createCopyParams() {
        return createCenteredParams();
    }

    @Override
    public void release() {
        if (adProvider != null) {
            adProvider.destroy();
            // Once the adapter is destroyed, the ad data no longer refers to it.
            adData.setCustomEventAdapter((CustomEventAdapter) null);
        }
        super.release();
    }

    @Override
    public void applySize(final CEAdSize size) {
        super.applySize(size);
        createSizeRect();
    }

    @Override
    public boolean onStop() {
        if (super.onStop()) {
            if (adProvider != null) {
                // This runs only when super.onStop reports success, and the return value is the
                // same as super's.
                if (adProvider instanceof InStreamAdapter) {
                    ((InStreamAdapter) adProvider).acquireRequest();
                }
            }
            return true;
        } else return false;
    }

    private void attachView(final RelativeLayout rootLayout, final View view) {
        if ((rootLayout != null) && (view != null)) {
            this.adView.addView(view);
        }
    }

    private void createSizeRect() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
        if (params != null) {
            // An anchor of 0 removes any earlier ALIGN_LEFT and ALIGN_RIGHT rules, so each call
            // starts with no horizontal alignment.
            params.addRule(RelativeLayout.ALIGN_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
        }
        // This applies only to an auto-width, fixed-height size: the card takes its left and right
        // edges from the external view, so its width follows that view.
        if (adSize.isAutoWidth() && !adSize.isAutoHeight()) {
            if ((params != null) && (externalView != null)) {
                params.addRule(RelativeLayout.ALIGN_LEFT, externalView.getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, externalView.getId());
            }
            // When adHeight is negative, the height from adSize is written into both the ad view
            // and the card.
            if (adHeight < 0) {
                adView.getLayoutParams().height = adSize.getHeight();
                cardLayout.getLayoutParams().height = adSize.getHeight();
            }
        }

        if (params != null) {
            cardLayout.setLayoutParams(params);
        }

        if (this.externalView != null) {
            // The external view is re-centred after every size change.
            this.externalView.setLayoutParams(createCenteredParams());
        }
    }

}
