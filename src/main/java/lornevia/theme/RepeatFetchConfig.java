/*
 * Holds the repeat-fetch ad settings from the data pipe and keeps them in step with remote
 * changes. load decodes the latest message, or returns the defaults (off, half an hour) when the
 * message is empty. startSync stores each non-empty update and reschedules the repeat fetch
 * through RepeatFetchAdReceiver.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cyrilor.funnykeyboard.theme.RepeatFetchAdReceiver;

public class RepeatFetchConfig {

    @SerializedName("switch")
    public boolean switchOn = false;

    @SerializedName("interval")
    public float interval = 0.5f;

    public static RepeatFetchConfig load() {
        String jsonStr = DataPipeProxy.getData(DataPipeConfig.repeatFetchAdMessage);
        if (TextUtils.isEmpty(jsonStr)) {
            return new RepeatFetchConfig();
        } else {
            // Gson runs the no-argument constructor first, so keys missing from the message keep
            // the field defaults.
            RepeatFetchConfig repeatFetchConfig = new Gson().fromJson(jsonStr, RepeatFetchConfig.class);
            return repeatFetchConfig;
        }
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    // interval is in hours
    public long getIntervalMillis() {
        // Example: the default 0.5 gives 0.5 × 3,600,000 = 1,800,000 ms; the float multiply runs
        // before the cast, so fractional hours are kept.
        return (long) (interval * 60 * 60 * 1000);
    }

    public static void startSync(Context context) {
        DataPipeProxy.registerListener(DataPipeConfig.repeatFetchAdMessage, new ConfigCallback() {
            @Override
            public void onDataArrive(String key, String value) {
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                // Stored before rescheduling, so code that reads this key during scheduling sees
                // the new value.
                DataPipeConfig2.putString2(DataPipeConfig.repeatFetchAdMessage, value);
                RepeatFetchAdReceiver.scheduleRepeatFetch(context);
            }
        });
    }
}
