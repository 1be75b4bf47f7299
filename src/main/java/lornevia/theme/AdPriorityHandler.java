package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Uses the looper of the thread that creates it, and all message handling runs there. Message what
 * 5 triggers a strategy pull.
 */
public class AdPriorityHandler extends Handler {
    private Context context;
    /**
     * StrategyPuller calls scheduleNext to queue the following pull on this handler.
     */
    private DelayCallback listener = new DelayCallback() {
        @Override
        public void scheduleNext(long delay) {
            sendEmptyMessageDelayed(5, delay);
        }
    };
    static final String TAG = AdPriorityHandler.class.getSimpleName();

    public AdPriorityHandler(Context context) {
        this.context = context;
    }

    /**
     * Static and shared by every instance; the system property standin.url names another server.
     * An unrecognised environment leaves the current value unchanged.
     */
    static String serverUrl = System.getProperty("standin.url", "https://api.example") + "/adunion/slot/getSrcPrio?";

    public static void setEnvironment(String env) {
        if ("prod".equals(env)) {
            serverUrl = "https://api.example/adunion/slot/getSrcPrio?";
        } else if ("dev".equals(env) || "test".equals(env)) {
            serverUrl = "http://sandbox.example:8124/adunion/slot/getSrcPrio?";
        }
    }

    public void scheduleRequest() {
        if (NetworkUtils2.isNetworkAvailable(this.context)) {
            // Example: with a 3600000 ms interval and a last request 1000000 ms ago, the pull is
            // delayed 2600000 ms. If the interval has already passed, the delay is 0.
            long delay = computeDelay(AdSdkConfig.getInstance(this.context).getLastRequestTime(),
                    AdSdkConfig.getInstance(this.context).getRequestInterval());
            // A last request time in the future gives -1. The config is then reset and no pull is
            // queued.
            if (delay == -1) {
                AdSdkConfig.getInstance(this.context).reset();
            } else {
                sendEmptyMessageDelayed(5, delay);
            }
        }
    }

    // Returns -1 when the last request time lies in the future.
    private long computeDelay(long last, long interval) {
        // When delta is above the interval, ret stays 0 and the pull runs at once.
        long delta = System.currentTimeMillis() - last;
        long ret = 0;
        if (delta < 0) {
            ret = -1;
        } else if (delta <= interval) {
            ret = interval - delta;
        }
        return ret;
    }

    @Override
    public void handleMessage(Message msg) {
        if (5 == msg.what) {
            // Drops pending duplicates so that only one pull starts per delivery.
            removeMessages(5);
            final StrategyPuller puller = new StrategyPuller(this.context, this.listener);
            // The pull is handed to TaskExecutor2 only on the main looper. On any other looper the
            // message is consumed and no further pull is scheduled.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                TaskExecutor2.getInstance().execute(puller);
            }
        }
        super.handleMessage(msg);
    }

}
