package lornevia.theme;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dismisses the dialog when the home or recent-apps key closes the system dialogs.
 */
public class CloseSystemDialogsReceiver extends BroadcastReceiver {
    private final Dialog dialog;

    public CloseSystemDialogsReceiver(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if (("homekey".equals(reason) || "recentapps".equals(reason)) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
