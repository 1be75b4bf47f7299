package lornevia.theme;

import android.content.Context;
import android.os.SystemClock;

/**
 * The application context and clock the downloaders run with.
 */
public class AppEnvironment {
    private static AppEnvironment instance;
    private final Context context;

    AppEnvironment(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppEnvironment init(Context context) {
        if (instance == null) {
            instance = new AppEnvironment(context);
        }
        return instance;
    }

    public static synchronized AppEnvironment getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Milliseconds since boot.
     */
    public long getElapsedTime() {
        return SystemClock.elapsedRealtime();
    }
}
