/*
 * Turns two message codes into short toasts on the fragment's activity, through a handler that
 * holds the fragment only weakly. Callers queue a toast with the show methods and drop queued ones
 * with the cancel methods. A message is shown only if the fragment is still reachable and its
 * activity exists and is not finishing.
 */
package lornevia.theme;

import android.os.Message;
import android.widget.Toast;

import lornevia.theme.goldenchristmas.R;

final class ApplyHandler extends WeakReferenceHandler<ApplyThemeFragment> {

    private static final int MSG_SHOW_NO_MORE = 0;
    private static final int MSG_NETWORK_ERROR = 1;

    public ApplyHandler(ApplyThemeFragment owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A null owner drops the message without showing a toast.
        ApplyThemeFragment owner = getOwner();
        if (owner != null) {
            // The cast expects the host activity to implement ActivityHost, and the isFinishing
            // check avoids showing a toast on a closing screen.
            ActivityHost activity = (ActivityHost) owner.getActivity();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case MSG_SHOW_NO_MORE:
                        Toast.makeText(activity, R.string.no_more_themes, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_NETWORK_ERROR:
                        Toast.makeText(activity, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    public void showNoMoreThemes() {
        sendEmptyMessage(MSG_SHOW_NO_MORE);
    }

    public void showNetworkError() {
        sendEmptyMessage(MSG_NETWORK_ERROR);
    }

    public void cancelNoMoreThemes() {
        removeMessages(MSG_SHOW_NO_MORE);
    }

    public void cancelNetworkError() {
        removeMessages(MSG_NETWORK_ERROR);
    }
}
