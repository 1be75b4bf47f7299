/*
 * Base fragment giving subclasses a main-thread Handler, whose pending messages and callbacks are
 * removed in onDestroy, and a back-navigation flag that defaults to false.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;

public class HandlerFragment extends SupportFragment {

    Handler handler = new Handler(Looper.getMainLooper());

    public void postToMain(Runnable run) {
        handler.post(run);
    }

    public boolean shouldKeepOnBack() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
