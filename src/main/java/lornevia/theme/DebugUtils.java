package lornevia.theme;

import android.content.Context;
import android.util.Log;

/**
 * Test mode of the install-referrer library: logs everything and names the device it runs on.
 */
public final class DebugUtils {
    private DebugUtils() {
    }

    public static void setup(Context context) {
        LibConfig.debug = true;
        Log.i("IPLLib", "test mode on device " + DeviceIdProvider.getDeviceId(context));
    }
}
