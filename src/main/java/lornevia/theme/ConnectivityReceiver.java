package lornevia.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for the network to come back, then runs the held work once on the main thread.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    private final IplLib lib;
    private final Runnable runnable;

    ConnectivityReceiver(IplLib lib, Runnable runnable) {
        this.lib = lib;
        this.runnable = runnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (lib.isNetworkConnected()) {
            context.unregisterReceiver(this);
            lib.mainHandler.post(runnable);
        }
    }
}
