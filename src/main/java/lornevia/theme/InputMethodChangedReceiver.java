/*
 * Registered by EnableInputFragment; once the keyboard is the default input method, it presses
 * back on the hosting MainActivity to leave the switch page, so the fragment's inputMethodManager
 * must already be set.
 */
package lornevia.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrilor.funnykeyboard.theme.MainActivity;

class InputMethodChangedReceiver extends BroadcastReceiver {
    final EnableInputFragment fragment;

    InputMethodChangedReceiver(EnableInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (InputMethodUtils.isImeDefault(context, fragment.inputMethodManager)) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }
}
