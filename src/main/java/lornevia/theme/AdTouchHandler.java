/*
 * Routes touches on a native ad view: a touch listener held by the wrapper gets the event, and
 * otherwise a tap that the wrapper's display unit recognises triggers its click handling.
 */
package lornevia.theme;

import android.view.MotionEvent;
import android.view.View;

class AdTouchHandler implements View.OnClickListener, View.OnTouchListener {
    final NativeAdWrapper2 ad;

    AdTouchHandler(NativeAdWrapper2 adWrapper) {
        this.ad = adWrapper;
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a listener, the touch is always reported as consumed.
        boolean ret = true;

        if (ad.touchListener != null && ad.touchListener.get() != null) {
            ret = ad.touchListener.get().onTouch(v, event);
        } else if (ad.adContainer != null) {
            if (ad.adContainer.isTapGesture(event)) {
                ad.adContainer.onAdClick();
            }
        }

        return ret;
    }
}
