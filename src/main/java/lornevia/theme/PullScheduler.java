/*
 * Runs ConfigPuller.pull on a dedicated background thread, first once six hours have passed since
 * the last recorded pull and then every six hours. The single instance is created once by init and
 * fetched by getInstance, which throws until then. start reads UpdateGuidePrefs, so those must be
 * initialized first, as UpdateGuideManager does.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class PullScheduler {
    private final Context appContext;

    //全局唯一的实例
    private static PullScheduler instance;

    volatile boolean running;

    Handler handler;

    ConfigPuller puller;

    /**
     * A second call throws rather than replacing the existing instance.
     */
    public static PullScheduler init(Context context) {
        if (instance != null) {
            throw new RuntimeException("already initialized");
        }
        instance = new PullScheduler(context);
        return instance;
    }

    public static PullScheduler getInstance() {
        if (instance == null) {
            throw new RuntimeException("Hasn't been initialized");
        }
        return instance;
    }

    private PullScheduler(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Start the scheduler
     */
    public void start() {
        // The running flag turns repeat calls into no-ops, so only one thread and one pull loop
        // are started.
        if (running) {
            UpdateLog.e("UpdateGuidePullScheduler", "already start");
            return;
        }
        running = true;
        UpdateLog.d("UpdateGuidePullScheduler", "start");
        final UpdateGuidePrefs prefs = UpdateGuidePrefs.getInstance();
        puller = new ConfigPuller(appContext.getApplicationContext());

        HandlerThread thread = new HandlerThread("UpdateGuidePullScheduler");
        thread.start();
        handler = new Handler(thread.getLooper());
        // 21600000 ms is six hours; e.g. a last pull two hours ago gives a four-hour delay, and an
        // overdue time clamps to 0 so the first pull runs at once.
        long delay = prefs.getLastPullTime() + 21600000L - System.currentTimeMillis();
        if (delay <= 0) {
            delay = 0L;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    if (puller != null && handler != null) {
                        UpdateLog.d("UpdateGuidePullScheduler", "pull");
                        puller.pull();
                        // The time is recorded whatever pull returned, so a failed pull still
                        // waits a full interval before the next try.
                        prefs.setLastPullTime(System.currentTimeMillis());
                        // Reposting itself keeps the loop going on the same background thread.
                        handler.postDelayed(this, 21600000L);
                    }
                }
            }
        };
        handler.postDelayed(r, delay);
    }

}
