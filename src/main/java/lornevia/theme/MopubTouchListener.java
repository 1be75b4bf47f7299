/*
 * Shared click and touch handler for every view registered by one MopubNativeAd. On each
 * ACTION_DOWN, onTouch records the ad's size, its window position, its visible area and the touch
 * point relative to the ad, then sets touchRecorded. onClick notifies the ad's listener, records
 * the click in the owner's AdCacheWriter and queues a MopubClickTask.
 */
package lornevia.theme;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class MopubTouchListener implements View.OnClickListener, View.OnTouchListener {
    final MopubNativeAd owner;
    private int relativeX;
    private int relativeY;
    private int adHeight;
    private int adWidth;
    private float adWindowX;
    private float adWindowY;
    private int visibleHeight;
    private int visibleWidth;
    private boolean touchRecorded;

    MopubTouchListener(MopubNativeAd owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onAdClicked();
        }
        if (!touchRecorded) {
            DxLogger.logError(MopubNativeAd.TAG, "No touch data recorded,please ensure touch events reach the ad View by returing false if you intercept the event.");
        }
        // Created on the first click and kept on the owner, so later clicks reuse the same writer.
        if (owner.clickTracker == null) {
            owner.clickTracker = new AdCacheWriter(owner.context);
        }
        // Without data only the listener call happens; nothing is recorded or reported.
        if (owner.hasData()) {
            if (DxLogger.isDebugEnabled()) {
                DxLogger.logDebug(MopubNativeAd.TAG, "Mopub 上报点击数据");
            }
            owner.clickTracker.recordClick(new AdItem(owner.mopubData));
            TaskExecutor2.getInstance().execute(new MopubClickTask(owner.context, owner.mopubData));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 0 && owner.registeredView != null) {
            this.adWidth = owner.registeredView.getWidth();
            this.adHeight = owner.registeredView.getHeight();
            int[] adWindowLocation = new int[2];
            owner.registeredView.getLocationInWindow(adWindowLocation);
            this.adWindowX = (float) adWindowLocation[0];
            this.adWindowY = (float) adWindowLocation[1];
            Rect visibleRect = new Rect();
            owner.registeredView.getGlobalVisibleRect(visibleRect);
            this.visibleWidth = visibleRect.width();
            this.visibleHeight = visibleRect.height();
            int[] windowLocation = new int[2];
            v.getLocationInWindow(windowLocation);
            // Converts the touch from child-view to ad coordinates: a touch at (10, 20) in a child
            // at window (100, 300), inside an ad at window (80, 250), gives (30, 70).
            this.relativeX = (int) event.getX() + windowLocation[0] - adWindowLocation[0];
            this.relativeY = (int) event.getY() + windowLocation[1] - adWindowLocation[1];
            this.touchRecorded = true;
        }

        // Returning false when no user listener is set leaves the event unconsumed, so the view
        // still goes on to deliver the click.
        return owner.userTouchListener != null ? owner.userTouchListener.onTouch(v, event) : false;
    }
}
