package lornevia.theme;

import android.content.Context;

import com.daldato.outerads.ad.view.BaseCardView;

/**
 * Makes the outer-ad card for a placement; InterAdActivity makes its interstitial card itself.
 */
public class AdCardFactory {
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
