/*
 * Delivers a click callback as a Runnable, passing the ad id as a decimal string together with the
 * click data. Any exception the listener throws is swallowed, so it never reaches the thread that
 * runs this task.
 */
package lornevia.theme;

import com.torrobex.sdk.ADEventListener;

class AdClickRunnable implements Runnable {
    final AdManager adManager;
    final ADEventListener listener;
    final int adId;
    final String clickData;

    public AdClickRunnable(AdManager adManager, ADEventListener listener, int adId, String clickData) {
        this.adManager = adManager;
        this.listener = listener;
        this.adId = adId;
        this.clickData = clickData;
    }

    @Override
    public void run() {
        try {
            this.listener.onAdClick(String.valueOf(this.adId), this.clickData);
        }
        catch (Exception exception) {
            return;
        }
    }
}
