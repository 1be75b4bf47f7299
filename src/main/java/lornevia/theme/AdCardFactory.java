package lornevia.theme;

import android.content.Context;

import com.daldato.outerads.ad.view.BaseCardView;

/**
 * Makes the outer-ad card for a placement; InterAdActivity makes its interstitial card itself. An
 * interstitial ad gets no card: it has no texts or images and shows itself full screen when
 * registered.
 */
public class AdCardFactory {
    /** admobis (14), ogury (16) and fbis (17) ads. */
    public static boolean isInterstitial(NativeAdData adData) {
        int type = adData.getAdType();
        return type == 14 || type == 16 || type == 17;
    }

    public static BaseCardView createCard(Context context, AdPlacement placement, NativeAdData adData) {
        switch (placement) {
            case FULLSCREEN:
                return new FullscreenCardView(context, adData);
            case POPUP:
                return new PopupCardView(context, adData);
            case SPLASHFULLSCREEN:
                return new SplashCardView(context, adData);
            default:
                return new NotificationCardView(context, adData);
        }
    }
}
