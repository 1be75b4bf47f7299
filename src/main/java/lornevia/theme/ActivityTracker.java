package lornevia.theme;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the app's activity in the foreground, for ad networks that show from an activity. The ad
 * SDK registers it at start.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private WeakReference<Activity> foreground = new WeakReference<Activity>(null);
    private Application registered;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Application application) {
        if (registered != application) {
            registered = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /** The resumed activity, or null. */
    public Activity getForegroundActivity() {
        return foreground.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foreground = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (foreground.get() == activity) {
            foreground = new WeakReference<Activity>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
