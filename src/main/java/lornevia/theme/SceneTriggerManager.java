/*
 * Lazily created singleton that registers the broadcast receivers that drive the scenes and
 * schedules their alarms. registerReceivers registers receivers for battery changes, package adds
 * and removals, connectivity plus the app's own period-task actions, screen on and off plus a
 * restart action, and new camera pictures. It then either re-arms a stored restart alarm or
 * registers PeriodTrigger, and finally sets the period alarm. unregisterReceivers removes the
 * registrations once, guarded by an atomic flag, and always unregisters PeriodTrigger. Custom
 * actions are the app's package name plus a suffix, so alarms and receivers must build the same
 * strings.
 */
package lornevia.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.format.DateUtils;

import com.dl.shell.scenerydispatcher.trigger.BatteryInfoReceiver;
import com.dl.shell.scenerydispatcher.trigger.NetworkChangeReceiver;
import com.dl.shell.scenerydispatcher.trigger.PackageChangeReceiver;
import com.dl.shell.scenerydispatcher.trigger.PeriodTrigger;
import com.dl.shell.scenerydispatcher.trigger.ScreenOnReceiver;
import com.dl.shell.scenerydispatcher.trigger.TakenPhotoReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

public class SceneTriggerManager {
	/**
	 * Read once when the class loads, so later changes to the logging switch are not seen here.
	 */
	private static final boolean debugLogging = Logger.isEnabled();
	private static volatile SceneTriggerManager instance = null;
	/**
	 * Set during registerReceivers and swapped back by unregisterReceivers, so receivers are
	 * unregistered at most once per registration.
	 */
	private AtomicBoolean registered;
	private BatteryInfoReceiver batteryReceiver;
	private PackageChangeReceiver packageReceiver;
	private NetworkChangeReceiver networkReceiver;
	private ScreenOnReceiver screenReceiver;
	private TakenPhotoReceiver photoReceiver;

	private SceneTriggerManager(){
		this.registered = new AtomicBoolean(false);
	}

	/**
	 * Same double-checked locking on a volatile field as the other singletons.
	 */
	public static SceneTriggerManager getInstance() {
		if (instance == null) {
			synchronized (SceneTriggerManager.class) {
				if (instance == null) {
					instance = new SceneTriggerManager();
				}
			}
		}

		return instance;
	}

	public void registerReceivers() {
		Context localContext = SceneryContext.getContext();
		this.batteryReceiver = new BatteryInfoReceiver();
		IntentFilter localIntentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		// the sticky battery intent is returned right away
		Intent localIntent = localContext.registerReceiver(this.batteryReceiver, localIntentFilter);
		// With no current sticky battery broadcast the result is null, and the battery info then
		// waits for the first live broadcast.
		if (localIntent != null) {
			BatteryInfoReceiver.updateBatteryInfo(localIntent);
		}
		this.packageReceiver = new PackageChangeReceiver();
		localIntentFilter = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
		localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		// Package broadcasts carry a package: URI, and a filter with no data scheme does not match
		// intents that have data, so without this line no package event would arrive.
		localIntentFilter.addDataScheme("package");
		localContext.registerReceiver(this.packageReceiver, localIntentFilter);

		// The flag becomes true once the battery and package receivers are in place;
		// unregisterReceivers checks it before removing any receiver.
		this.registered.set(true);

		this.networkReceiver = new NetworkChangeReceiver();
		localIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		// These are the actions broadcast by the PendingIntents in scheduleRestartAlarm and
		// schedulePeriodAlarm, so this receiver gets both alarms.
		localIntentFilter.addAction(localContext.getPackageName() + "_action_scene_periodtask_restart");
		localIntentFilter.addAction(localContext.getPackageName() + "_action_scene_periodtask");
		// the app's own alarm actions: Android 13+ wants the receiver marked as not exported
		if (Build.VERSION.SDK_INT >= 33)
			localContext.registerReceiver(this.networkReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			localContext.registerReceiver(this.networkReceiver, localIntentFilter);

		this.screenReceiver = new ScreenOnReceiver();
		localIntentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
		localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		localIntentFilter.addAction(localContext.getPackageName() + "_action_scenerysdk_task_restart");
		// Screen on and off are system broadcasts and still reach a not-exported receiver; only
		// the restart action is the app's own.
		if (Build.VERSION.SDK_INT >= 33)
			localContext.registerReceiver(this.screenReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			localContext.registerReceiver(this.screenReceiver, localIntentFilter);


		this.photoReceiver = new TakenPhotoReceiver();
		localIntentFilter = new IntentFilter();
		// Both the camera app action and the platform NEW_PICTURE action are matched.
		localIntentFilter.addAction("com.android.camera.NEW_PICTURE");
		localIntentFilter.addAction("android.hardware.action.NEW_PICTURE");
		try {
			// Picture broadcasts carry an image MIME type, so the filter needs a type in order to
			// match them; the empty catch only satisfies the checked exception.
			localIntentFilter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException localMalformedMimeTypeException) {
		}
		localContext.registerReceiver(this.photoReceiver, localIntentFilter);
		// The restart alarm or PeriodTrigger comes first, then the period alarm with a six-hour
		// interval: 21600000 ms is 6 × 3600000.
		scheduleFromSettings(localContext);
		schedulePeriodAlarm(localContext, 21600000L);
	}

	public void scheduleFromSettings(Context paramContext) {
		// A stored time above 0 is re-armed as the restart alarm; a time of 0 or less registers
		// PeriodTrigger directly.
		long l = SceneUtils.getPeriodTaskRestartTime(paramContext);
		if (l > 0L)
			scheduleRestartAlarm(paramContext, l);
		else
			PeriodTrigger.getInstance().register();
	}

	public void unregisterReceivers() {
		Context localContext = SceneryContext.getContext();
		// getAndSet makes a repeated call, or a call made before registration, skip the receivers
		// entirely.
		if (this.registered.getAndSet(false)) {
			if (this.batteryReceiver != null)
				localContext.unregisterReceiver(this.batteryReceiver);
			if (this.packageReceiver != null)
				localContext.unregisterReceiver(this.packageReceiver);
			if (this.networkReceiver != null)
				localContext.unregisterReceiver(this.networkReceiver);
			if (this.photoReceiver != null) {
				localContext.unregisterReceiver(this.photoReceiver);
				this.photoReceiver = null;
			}
			if (this.screenReceiver != null) {
				localContext.unregisterReceiver(this.screenReceiver);
				this.screenReceiver = null;
			}
		}
		// PeriodTrigger is unregistered even when the receivers were already gone.
		cancelPeriodTrigger(localContext);
	}

	public void cancelPeriodTrigger(Context paramContext) {
		PeriodTrigger.getInstance().unregister();
	}

	public void scheduleRestartAlarm(Context paramContext, long triggerTime) {
		// Request code 0 and the restart action keep this PendingIntent apart from the period one,
		// which uses code 1, so cancelling one leaves the other; Android 12 and later require
		// FLAG_IMMUTABLE or FLAG_MUTABLE.
		PendingIntent localPendingIntent =
				PendingIntent.getBroadcast(
						paramContext, 0,
						new Intent(paramContext.getPackageName() + "_action_scene_periodtask_restart"),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager localAlarmManager = (AlarmManager)paramContext.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first drops any alarm already set for this PendingIntent before the new one
		// is set.
		localAlarmManager.cancel(localPendingIntent);
		// Type 0 is AlarmManager.RTC_WAKEUP, so triggerTime is wall-clock milliseconds and the
		// alarm wakes the device.
		localAlarmManager.set(0, triggerTime, localPendingIntent);
		if (debugLogging) {
			Logger.debug("ShellScene", "周期性检测任务将重启于 = " + DateUtils.getRelativeTimeSpanString(paramContext, triggerTime));
		}
		// The time is stored so that scheduleFromSettings can re-arm this alarm on a later
		// registration.
		SceneUtils.setPeriodTaskRestartTime(paramContext, triggerTime);
	}

	public void schedulePeriodAlarm(Context paramContext, long interval) {
		try {
			Intent pIntent = new Intent(paramContext.getPackageName() + "_action_scene_periodtask");
			PendingIntent localPendingIntent = PendingIntent.getBroadcast(paramContext, 1, pIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager localAlarmManager = (AlarmManager)paramContext.getSystemService(Context.ALARM_SERVICE);
			localAlarmManager.cancel(localPendingIntent);
			// The first run is 10000 ms, or 10 s, from now.
			long triggerTime = System.currentTimeMillis() + 10000L;
			// From API 19 on, a window of length 0 makes one exact alarm at triggerTime and
			// interval is unused; older versions repeat every interval, for example 21600000 ms.
			if (Build.VERSION.SDK_INT >= 19)
				localAlarmManager.setWindow(0, triggerTime, 0L, localPendingIntent);
			 else
				localAlarmManager.setRepeating(0, triggerTime, interval, localPendingIntent);
		}catch (Exception localException){
			// Any failure while building or setting the alarm is printed and swallowed, so
			// registerReceivers still returns normally.
			localException.printStackTrace();
		}
	}
}
