package com.dl.shell.scenerydispatcher.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import lornevia.theme.MessageBus;

/**
 * Battery changes: each reading goes to the battery sharp decrease and phone temperature scenes;
 * plugging the charger in goes to the charge scene with the time the charge will take.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {
    /** Estimated charge time per missing percent when the system gives none. */
    private static final long CHARGE_MILLIS_PER_PERCENT = 60000L;
    private static int percent = -1;
    private static boolean plugged;
    private static int temperature;

    /** Keeps the level, charger state and temperature of a battery broadcast. */
    public static void updateBatteryInfo(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            percent = level * 100 / scale;
        }
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }

    /** The last battery temperature in degrees Celsius. */
    public static int getTemperature() {
        return temperature;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        boolean known = percent >= 0;
        boolean wasPlugged = plugged;
        updateBatteryInfo(intent);
        MessageBus bus = MessageBus.getInstance();

        Bundle battery = new Bundle();
        battery.putInt("battery_info_percent_key", percent);
        bus.dispatch("scenery_battery_sharpdec", battery);

        if (known && plugged && !wasPlugged) {
            Bundle charge = new Bundle();
            charge.putLong("scenery_charge_extra_minutes", chargeTimeRemaining(context));
            bus.dispatch("scenery_charge", charge);
        }

        bus.dispatch("scenery_phonetemperture", new Bundle());
    }

    private static long chargeTimeRemaining(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            long remaining = bm == null ? -1 : bm.computeChargeTimeRemaining();
            if (remaining > 0) {
                return remaining;
            }
        }
        return (100 - percent) * CHARGE_MILLIS_PER_PERCENT;
    }
}
