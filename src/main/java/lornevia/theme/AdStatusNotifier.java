package lornevia.theme;

import android.app.Activity;
import android.widget.Toast;

/**
 * Tells the user of the SDK's loading screen how loading the ad list ended.
 */
public final class AdStatusNotifier {
    private AdStatusNotifier() {
    }

    public static void showCompleteList(Activity activity) {
        show(activity, "Ad list loaded");
    }

    public static void showNetworkError(Activity activity) {
        show(activity, "Network error");
    }

    public static void showError(Activity activity) {
        show(activity, "Ads could not be loaded");
    }

    private static void show(Activity activity, String text) {
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }
}
