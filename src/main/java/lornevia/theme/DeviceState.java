package lornevia.theme;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

/**
 * The device state the install-referrer library reports as context: battery, storage, memory,
 * uptime, SIM, network and charger.
 */
public final class DeviceState {

    public enum SimState { ABSENT, READY, LOCKED, UNKNOWN }

    public enum NetworkType {
        NONE(0), WIFI(1), MOBILE(2), OTHER(3);
        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PlugState {
        UNPLUGGED(0), AC(1), USB(2), WIRELESS(3);
        private final int value;

        PlugState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private DeviceState() {
    }

    private static Intent battery(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Percent, -1 when unknown. */
    public static int getBatteryLevel(Context context) {
        Intent b = battery(context);
        int level = b == null ? -1 : b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = b == null ? -1 : b.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /** Degrees Celsius. */
    public static float getBatteryTemperature(Context context) {
        Intent b = battery(context);
        return b == null ? 0f : b.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    public static long getTotalStorage(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getFreeStorage(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /** Milliseconds since boot. */
    public static long getDuration(Context context) {
        return SystemClock.elapsedRealtime();
    }

    /** Milliseconds asleep since boot. */
    public static long getIdleTime(Context context) {
        return SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
    }

    private static ActivityManager.MemoryInfo memory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory(Context context) {
        return memory(context).totalMem;
    }

    public static long getFreeMemory(Context context) {
        return memory(context).availMem;
    }

    public static SimState getSimState(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState();
        switch (state) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return SimState.ABSENT;
            case TelephonyManager.SIM_STATE_READY:
                return SimState.READY;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return SimState.LOCKED;
            default:
                return SimState.UNKNOWN;
        }
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.OTHER;
    }

    public static PlugState getPlugState(Context context) {
        Intent b = battery(context);
        switch (b == null ? 0 : b.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return PlugState.AC;
            case BatteryManager.BATTERY_PLUGGED_USB:
                return PlugState.USB;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return PlugState.WIRELESS;
            default:
                return PlugState.UNPLUGGED;
        }
    }
}
