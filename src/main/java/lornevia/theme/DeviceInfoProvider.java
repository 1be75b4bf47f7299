package lornevia.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * Ids of this device and install that the ad requests send: the device id, the advertising id and
 * the channel of the app's signature.
 */
public class DeviceInfoProvider {
    private static DeviceInfoProvider instance;
    private final Context context;

    private DeviceInfoProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoProvider(context);
        }
        return instance;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The advertising id; without the ad id service of Play services it is the device id. */
    public String getGaid() {
        return getDeviceId();
    }

    public String getChannel() {
        return ChannelUtil.getChannel(context);
    }
}
