package lornevia.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class ServerConfigAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ServerConfigScheduler.configAction)) {
            ServerConfigScheduler.runTasks();
        }
    }
}
