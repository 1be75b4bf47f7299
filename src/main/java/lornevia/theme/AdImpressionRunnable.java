/*
 * Runnable that reports an impression to the listener, with the ad id as a decimal string. Any
 * exception the listener throws is swallowed, so the running thread is unaffected.
 */
package lornevia.theme;

import com.torrobex.sdk.ADEventListener;

class AdImpressionRunnable implements Runnable {
    final AdManager adManager;
    final ADEventListener listener;
    final int adId;

    public AdImpressionRunnable(AdManager adManager, ADEventListener listener, int adId) {
        this.adManager = adManager;
        this.listener = listener;
        this.adId = adId;
    }

    @Override
    public void run() {
        try {
            this.listener.onAdImpression(String.valueOf(this.adId));
        }
        catch (Exception exception) {}
    }
}
