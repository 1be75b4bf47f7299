package lornevia.theme;

import android.app.Notification;

/**
 * Receives AdCardController's result; bigView is true when an expanded layout was attached, a null
 * notification means the ad was an interstitial that showed itself, and -1 means a load was
 * already running.
 */
public interface NotificationAdListener {
    void onSuccess(Notification notification, boolean bigView);

    void onError(int errorCode);
}
