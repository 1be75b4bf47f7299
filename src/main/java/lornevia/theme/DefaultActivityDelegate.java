package lornevia.theme;

import android.app.Activity;

/**
 * An SDK activity started without an ad to show: the loading screen that follows the SDK's ad
 * state until its ad list is there.
 */
public class DefaultActivityDelegate extends AdLoadingScreen implements ActivityDelegate {

    public DefaultActivityDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void dispose() {
        if (loading) {
            finishLoading();
        }
    }
}
