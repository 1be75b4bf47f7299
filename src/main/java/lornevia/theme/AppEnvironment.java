package lornevia.theme;

import android.content.Context;

/**
 * The application context the downloader runs with; init sets it.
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
}
