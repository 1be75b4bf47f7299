package lornevia.theme;

import com.torrobex.sdk.AdError;

/**
 * The events a native or display ad reports to its app listener (AdListenerAdapter forwards them
 * to the app's __AdListener).
 */
public interface AdEventCallback {
    void notifyError(AdError error);

    void notifyAdLoaded();

    void notifyAdClicked();

    void notifyAdImpression();

    void notifyAdMute();

    void notifyAdUnmute();

    void notifyVideoStart();

    void notifyVideoEnd();

    void notifyVideoProgress(int current, int total);
}
