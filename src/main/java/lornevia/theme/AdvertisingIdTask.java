/*
 * Runs DeviceInfo.fetchAdvertisingId off the main thread, because the Play Services advertising-id
 * lookup is a blocking call.
 */
package lornevia.theme;

import android.content.Context;
import android.os.AsyncTask;

public class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {
    final DeviceInfo deviceInfo;
    Context context;

    AdvertisingIdTask(DeviceInfo deviceInfo, Context context){
        this.deviceInfo = deviceInfo;
        this.context = context;

    }

    @Override
    protected Void doInBackground(Void... params) {
        deviceInfo.fetchAdvertisingId(context);
        // Dropped after the fetch so the finished task no longer holds the context.
        context = null;
        return null;
    }
}
