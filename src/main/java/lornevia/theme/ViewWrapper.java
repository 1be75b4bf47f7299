package lornevia.theme;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the activity the app attached to the SDK (AdManager.attachActivity), weakly, so the SDK
 * can show its screens over it.
 */
public class ViewWrapper {
    private final boolean debug;
    private Context context;
    private AdContext adContext;
    private EventDispatcher dispatcher;
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    public ViewWrapper(boolean debug, Context context) {
        this.debug = debug;
        this.context = context;
    }

    public void init(Context context, AdContext adContext, EventDispatcher dispatcher) {
        this.context = context;
        this.adContext = adContext;
        this.dispatcher = dispatcher;
    }

    public void attach(Activity activity, AdContext adContext, EventDispatcher dispatcher) {
        this.activity = new WeakReference<Activity>(activity);
        this.adContext = adContext;
        this.dispatcher = dispatcher;
        if (debug) {
            Logger4.debug("attached activity %s", activity.getClass().getName());
        }
    }

    /** The attached activity while it lives, else null. */
    public Activity getActivity() {
        return activity.get();
    }
}
