/*
 * Records where a touch lands relative to the owner's ad view on each ACTION_DOWN, and handles the
 * later click. On click it notifies the owner's listener and hands the ad data to a click handler
 * that is created on first use. It then reports the click. onTouch must see a down event before
 * onClick for hasTouchData to be set; otherwise only a debug hint is logged. Touch events are
 * always passed on to the owner's own touch listener, whose return value decides whether they are
 * consumed.
 */
package lornevia.theme;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class AdClickListener implements View.OnClickListener, View.OnTouchListener {
    /**
     * Touch point in the ad view's coordinates, filled in by onTouch on the last down event.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private int adVisibleWidth;
    private int adVisibleHeight;
    private int adWidth;
    private int adHeight;
    /**
     * Window position of the ad view at the last down event.
     */
    private float windowX;
    private float windowY;
    /**
     * Set on the first ACTION_DOWN that finds an ad view, and never cleared afterwards.
     */
    private boolean hasTouchData;
    final NativeAdView owner;

    AdClickListener(NativeAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View clicker) {
        // notify click
        if (owner.clickListener != null) {
            owner.clickListener.onAdClicked();
        }

        if (!hasTouchData) {
            DxLogger.logDebug(NativeAdView.TAG,
                    "No touch data recorded,please ensure touch events reach the ad View by "
                            + "returning false if you intercept the event.");
        }

        // The handler is stored on the owner, so later clicks reuse the one built on the first
        // click.
        if (owner.clickHandler == null) {
            owner.clickHandler = new AdCacheWriter(owner.context);
        }
        if (owner.canHandleClick()) {
            DxLogger.logDebug(NativeAdView.TAG, "mClickHandler handleClick");

            owner.clickHandler.handleClick(new AdItem(owner.adData));

            // The click is reported only when click URLs exist and a network is available;
            // handleClick has already run either way.
            if (owner.adData.clickUrls != null &&
                    owner.adData.clickUrls.length > 0 &&
                    NetworkUtils2.isNetworkAvailable(owner.context)) {
                AdEventReporter.reportClick(owner.context, owner.adData);
            }
        }

    }

    @Override
    public boolean onTouch(View touchView, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Without an ad view the recorded fields keep the values from the previous down event.
            boolean isFireAd = owner.adView != null;
            if (isFireAd) {
                adWidth = owner.adView.getWidth();
                adHeight = owner.adView.getHeight();

                int[] adLocation = new int[2];
                owner.adView.getLocationInWindow(adLocation);
                windowX = adLocation[0];
                windowY = adLocation[1];

                Rect rect = new Rect();
                owner.adView.getGlobalVisibleRect(rect);
                adVisibleWidth = rect.width();
                adVisibleHeight = rect.height();

                // touch position relative to the ad view
                int[] touchLocation = new int[2];
                touchView.getLocationInWindow(touchLocation);
                // Converts touchView-local coordinates to window coordinates and subtracts the
                // ad's window position. For example, touchView at (100,200), event at (10,5) and
                // ad at (90,180) give an offset of (20,25).
                touchOffsetX = touchLocation[0] + (int) event.getX() - adLocation[0];
                touchOffsetY = touchLocation[1] + (int) event.getY() - adLocation[1];
                hasTouchData = true;
            }
        }

        if (owner.touchListener != null) {
            return owner.touchListener.onTouch(touchView, event);
        } else {
            // Returning false leaves the event to the view's own touch handling, which is what
            // raises onClick.
            return false;
        }
    }

}
