/*
 * Polls whether the keyboard has been enabled while the user is in system settings. Each message
 * with what == 0 checks once. If the keyboard is enabled, the handler hides the fragment's guide
 * toast and relaunches MainActivity with an extra naming the enable page as the origin; otherwise
 * it schedules another check 200 ms later. A null owner from getOwner ends polling, because no
 * retry is scheduled then.
 */
package lornevia.theme;

import android.content.Intent;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.cyrilor.funnykeyboard.theme.MainActivity;

class EnableInputHandler extends WeakReferenceHandler<MainActivity> {

    private final InputMethodManager inputMethodManager;
    final EnableInputFragment fragment;

    public EnableInputHandler(EnableInputFragment fragment, MainActivity activity, InputMethodManager inputMethodManager) {
        super(activity);
        this.fragment = fragment;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MainActivity activity = getOwner();
        if (activity != null && msg.what == 0) {
            if (InputMethodUtils.isImeEnabled(activity, inputMethodManager)) {
                try {
                    // The activity's own launching intent is reused when present, so its existing
                    // extras go with the relaunch; CLEAR_TOP closes activities above an existing
                    // MainActivity in its task.
                    Intent intent = activity.getIntent();
                    if (intent == null) {
                        intent = new Intent(activity, MainActivity.class);
                    }
                    fragment.releaseGuide();
                    intent.putExtra("extra.from",
                            "extra.from.enable");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                scheduleRetry();
            }
        }
    }

    public void scheduleRetry() {
        sendEmptyMessageDelayed(0, 200);
    }

    public void cancelRetry() {
        this.removeMessages(0);
    }
}
