package lornevia.theme;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id sent with the install attribution: the Android id.
 */
public final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
