/*
 * Drives the session lifecycle, background fetching and environment changes from bus messages
 * keyed by the EventType ordinal. Session start and end set the controller phase to 1 or 2, report
 * metrics, release privacy when it is blocked and reschedule the lifecycle. Background fetches
 * depend on the serving config's fetch policy. scheduleAlarm re-arms an AlarmManager broadcast to
 * ScheduleReceiver at the policy's interval. Preload and connectivity messages either start
 * lifecycle fetches or dispatch a NETWORK_CHANGED message.
 */
package lornevia.theme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.ScheduleReceiver;

import java.io.IOException;
import java.util.Calendar;

public class SessionHandler implements MessageHandler {

    private SdkController adContext = null;
    private SdkEnvironment config = null;
    private FetchPolicy fetchPolicy = null;

    public SessionHandler(SdkController context, SdkEnvironment config, FetchPolicy policy) {
        this.adContext = context;
        this.config = config;
        this.fetchPolicy = policy;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if(adContext.isShuttingDown()){
                return;    // NOP
            }

            Bundle data = msg.getData();
            EventType type = EventType.values()[data.getInt("type")];

            switch (type) {
                case SESSION_START:
                    onSessionStart();
                    break;
                case SESSION_END:
                    onSessionEnd(data);
                    break;
                case TASK_BACKGROUND_FETCH:
                    onBackgroundFetch();
                    break;
                case PRELOAD_PROCESS:
                    onPreloadProcess(data);
                    break;
                case AD_MODE_CHANGED:
                    onAdModeChanged(adContext);
                    break;
                case CONNECTIVITY_ACTION:
                    onConnectivityChanged();
                    break;
                case SHARED_PREFERENCE_CHANGED:
                    onSharedPreferenceChanged(data);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            ErrorReporter.report(adContext.getEventBus(), e);
        }
    }

    /**
     * Steps run in order: phase 1, DPI report, alarm, SDK init, privacy release, then a lifecycle
     * reschedule keyed to SESSION_START.
     */
    private void onSessionStart() throws IOException {
        adContext.setPhase(1);

        // log dpi
        adContext.getReporter().trackDpi(ScreenInfo.getDpiOverride());

        // schedule alarm to fetch data using AlarmManager
        scheduleAlarm();

        // init sdk
        adContext.initSdk();

        // release privacy if necessary
        this.releaseIfIdle();

        adContext.getLifecycle().reschedule(EventType.SESSION_START);
    }

    private void onSessionEnd(Bundle data) throws IOException {
        adContext.setPhase(2);

        // log duration
        adContext.getReporter().trackSessionDuration(data.getInt("duration"));

        // Pending config is flushed before privacy release and rescheduling.
        adContext.getConfig().flush();

        // release privacy if necessary
        this.releaseIfIdle();

        adContext.getLifecycle().reschedule(EventType.SESSION_END);
    }

    /**
     * Stops early without a serving config or fetch policy, or when fetching is disabled, so no
     * alarm is re-armed and no fetch is tried.
     */
    private void onBackgroundFetch() {
        ServingConfig policyConfig = config.getPolicy();

        if (policyConfig == null)
            return;

        AdBreakPolicy policy = policyConfig.getFetchPolicy();

        if (policy == null || policy.isFetchDisabled()) {
            return;
        }

        // schedule alarm to retrieve available ad resources if need
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            this.scheduleAlarm();
        }

        // With the phase inactive, only the alarm is re-armed.
        if (!adContext.isPhaseActive())
            return;

        // init sdk if need
        adContext.initSdk();

        // send device info tracking code if needed
        if (adContext.getReporter() != null && policy.isDeviceInfoEnabled()) {

            long maxCacheSpace = SdkStorage.getMaxCacheSpace(SdkStorage.getInstance(adContext.getContext()).getCacheLocation());
            int maxCacheSpaceMb = -1;

            // -1 stays -1; otherwise bytes become MiB, for example 524288000 / 1024 / 1024 = 500.
            if (maxCacheSpace != -1)
                maxCacheSpaceMb = (int)((maxCacheSpace / 1024) / 1024);

            BatteryInfo info = DeviceInfo4.getBatteryInfo(adContext.getContext());

            if (info != null)
                adContext.getReporter().trackDeviceStatus(info.state.toString(), info.level, maxCacheSpaceMb);
        }

        // try to fetch ads; release if nothing was started
        if (!fetchPolicy.matches(config.getOrientation(), adContext.getMode(), adContext.getContext(), policy)) {

            releaseIfIdle();
        }
    }

    /**
     * Resets privacy only when the controller reports it as blocked.
     */
    private void releaseIfIdle() {

        if (adContext.isPrivacyBlocked()) {

            adContext.resetPrivacy();
        }
    }

    /**
     * Request code 0 and flags 0 make the same PendingIntent each time, so cancel removes the
     * earlier alarm. The cancel comes before the policy checks, so a missing or disabled policy
     * leaves no alarm set.
     */
    public void scheduleAlarm() {
        Intent intent = new Intent(adContext.getContext(), ScheduleReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(adContext.getContext(), 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) adContext.getContext().getSystemService(Context.ALARM_SERVICE);

        if ((alarmManager == null) || (pendingIntent == null))
            return;

        alarmManager.cancel(pendingIntent);

        ServingConfig policyConfig = config.getPolicy();

        if (policyConfig == null)
            return;

        AdBreakPolicy policy = policyConfig.getFetchPolicy();

        if (policy == null || policy.isFetchDisabled()) {
            return;
        }

        long fetchInterval = policy.getFetchInterval();

        if (Calendar.getInstance() != null) {
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                // The interval is added to the current wall-clock time in milliseconds; for
                // example, 3600000 fires one hour from now and wakes the device.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + fetchInterval,
                        pendingIntent);

            } else {
                // Before API 19 the first alarm fires now and repeats every interval.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                        fetchInterval, pendingIntent);
            }
        }
    }

    private void onSharedPreferenceChanged(Bundle data) {
        String key = data.getString("shared_preference_key");

        // Passes the changed preference key to the consent manager.
        adContext.getAdContext().getConsentManager().onConsentKeyChanged(key);
    }

    private void onPreloadProcess(Bundle data) throws IOException {
        InternalRequestInfo[] infoList = (InternalRequestInfo[]) data.getParcelableArray("request_info");

        if (infoList != null) {

            // Only preloads whose is_internal value is 0 (or absent) are reported.
            if (data.getInt("is_internal") == 0)
                adContext.getReporter().trackPreload(infoList);

            for (InternalRequestInfo info : infoList) {
                PlacementGroup group = config.getAdSlotConfig(info.getPlacement());

                // Placements without a slot config are skipped, not fetched.
                if (group == null)
                    continue;

                info.setPlacementGroupName(group.getName());
                // The group name is generated from info after its placement group name has been
                // set.
                info.setGroupName(InternalRequestInfo.generateGroupName(info));

                adContext.getLifecycle().fetchOnLaunch(info);
            }
        }
    }

    private void onAdModeChanged(SdkController adContext) {

        // release privacy if necessary
        if (!adContext.isPrivacyAllowed())
            adContext.resetPrivacy();
    }

    private void onConnectivityChanged() {
        int type = NetworkType2.getCurrentType(config.getContext());
        Logger4.log("Update network status [%s]", NetworkType2.getTypeName(type));

        // A message is dispatched only when the current network type differs from the one the
        // environment holds.
        if (config.getNetworkType() != type){
            Bundle bundle = new Bundle();
            bundle.putInt("type", EventType.NETWORK_CHANGED.ordinal());
            bundle.putInt("network_type", type);
            adContext.getEventBus().dispatch(bundle);
        }
    }
}
