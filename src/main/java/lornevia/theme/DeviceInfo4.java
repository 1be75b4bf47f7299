/*
 * Static readers of device state from a Context: music-stream volume as a fraction of its maximum,
 * last passively known location, battery charge state and level, and the secure Android ID.
 * Location and Android ID failures are caught and give null, and the volume reader returns 1 for a
 * null context. getBatteryInfo has no null check and needs a real Context. The only shared state
 * is the cached maximum volume.
 */
package lornevia.theme;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.Settings;

/**
 * 读取设备信息的类
 */
public class DeviceInfo4 {

    /**
     * Negative until first use; kept in a static field so the AudioManager is asked for the
     * maximum only once.
     */
    private static float cachedMaxVolume = -1.0f;

    public static float getVolumeRatio(Context context) {
        if (context == null) {
            return 1f;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // For example, a current volume of 6 with a maximum of 15 returns 0.4.
        if (cachedMaxVolume < 0) {
            cachedMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (cachedMaxVolume < 0) {
                // 最大音量为负时按 1 处理
                cachedMaxVolume = 1f;
            }
        }
        return currentVol / cachedMaxVolume;
    }

    /**
     * If failed, returns null.
     *
     * @return double[]{latitude,longitude}
     */
    public static double[] getLocation(Context context) {
        // Only the passive provider is read, so no new fix is requested; exceptions such as a
        // missing location permission are swallowed and give null.
        try {
            if (context != null) {
                LocationManager phoneLocation = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location location = phoneLocation.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                return location != null ? new double[]{location.getLatitude(), location.getLongitude()} : null;
            }
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * If failed, returns null.
     *
     * @return BatteryInfo
     */
    public static BatteryInfo getBatteryInfo(Context context) {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without keeping a registration.
        BatteryInfo batteryInfo = null;
        // 获取充电状态
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            ChargeState chargeState;
            // Are we charging / charged?
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // FULL counts as charging; unknown, discharging and not-charging all map to UNPLUGGED.
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                case BatteryManager.BATTERY_STATUS_FULL:
                    chargeState = ChargeState.CHARGING;
                    break;
                default:
                    chargeState = ChargeState.UNPLUGGED;
                    break;
            }
            // 获取当前电量
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int value = 0;
            // A missing scale leaves the level at 0; for example, level 57 with scale 200 gives
            // floor(28.5) = 28, and results above 100 are capped.
            if (scale != 0) {
                int per = (int) Math.floor(100.0f * level / scale);
                value = Math.min(per, 100);
            }
            batteryInfo = new BatteryInfo(chargeState, value);
        }
        return batteryInfo;
    }

    /**
     * Any throwable from the settings lookup is logged, and null is returned.
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            Logger4.log(e);
        }
        return androidId;
    }

}
