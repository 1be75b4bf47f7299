/*
 * Listens for connectivity, screen-on, screen-off and user-present broadcasts. Each one becomes a
 * bundle whose "type" key holds the EventType ordinal, dispatched through the manager's event
 * dispatcher. Screen broadcasts also update the ad scheduler's screen-on flag, and user-present
 * clears its screen-locked flag. register must be called before anything is received.
 */
package lornevia.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

class DeviceStateReceiver extends BroadcastReceiver {
    final AdManager adManager;

    DeviceStateReceiver(AdManager adManager) {
        this.adManager = adManager;
    }

    public void register() {
        // If registration throws, the error is dropped and the receiver stays silent.
        try {
            this.registerFilters();
            return;
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The event type stays UNKNOWN for any other action, and in that case nothing is
            // dispatched.
            int eventType = EventType.UNKNOWN.ordinal();
            // Unlike the other branches, equals is called on the action itself here, so a null
            // action throws and is logged by the catch below.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                eventType = EventType.CONNECTIVITY_ACTION.ordinal();
            } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                eventType = EventType.SCREEN_ON.ordinal();
                this.adManager.adScheduler.setScreenOn(this.adManager.context, true);
            } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                eventType = EventType.SCREEN_OFF.ordinal();
                this.adManager.adScheduler.setScreenOn(this.adManager.context, false);
            } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                eventType = EventType.USER_PRESENT.ordinal();
                this.adManager.adScheduler.setScreenLocked(false);
            }
            if (eventType == EventType.UNKNOWN.ordinal()) return;
            Bundle bundle = new Bundle();
            bundle.putInt("type", eventType);
            this.adManager.eventDispatcher.dispatch(bundle);
            return;
        }
        catch (Exception e) {
            Logger4.error(e);
            return;
        }
    }

    /**
     * All four actions go into one filter, so a single registerReceiver call covers them.
     */
    private void registerFilters() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        this.adManager.context.registerReceiver(this, filter);
    }

}
