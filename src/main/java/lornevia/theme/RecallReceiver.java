package lornevia.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by RecallStrategyController for ACTION_CLOSE_SYSTEM_DIALOGS: when the user leaves
 * with the home key, the recall notification is offered (its gates are in notifyRecall).
 */
public class RecallReceiver extends BroadcastReceiver {
    final RecallStrategyController controller;

    public RecallReceiver(RecallStrategyController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            RecallStrategyController.notifyRecall();
        }
    }
}
