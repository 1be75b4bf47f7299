package lornevia.theme;

import android.os.Bundle;

/**
 * Whether an SDK activity was started to show an ad: its extras then carry the ad's profile.
 */
public final class ExtrasHelper {
    private ExtrasHelper() {
    }

    public static boolean isExtrasLaunch(Bundle extras) {
        return extras != null && extras.containsKey(AdEventKey.PROFILE.name());
    }
}
