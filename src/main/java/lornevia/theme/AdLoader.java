package lornevia.theme;

import android.app.Activity;

/**
 * Checks that an ad page can load its media: it can when the network is up. A page whose load
 * fails closes.
 */
public class AdLoader {
    private Activity activity;
    private AdLoadListener listener;

    public AdLoader(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener == null || activity == null) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(activity)) {
            listener.onLoaded();
        } else {
            listener.onFailed();
        }
    }

    public void release() {
        listener = null;
        activity = null;
    }
}
