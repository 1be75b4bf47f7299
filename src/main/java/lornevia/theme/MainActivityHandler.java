/*
 * Handler that refreshes the main page on its looper thread by posting MSG_UPDATE. It holds the
 * activity only weakly, so a queued message does not keep the activity alive.
 */
package lornevia.theme;

import android.os.Message;

import com.cyrilor.funnykeyboard.theme.MainActivity;

public final class MainActivityHandler extends WeakReferenceHandler<MainActivity> {
    // 主页update请求
    private final static int MSG_UPDATE = 0;


    public MainActivityHandler(MainActivity owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_UPDATE:
                MainActivity activity = getOwner();
                // By the time the message runs, the owner may be collected or finishing; then the
                // refresh is skipped.
                if (activity!=null && !activity.isFinishing()){
                    activity.showInitialPage();
                }
                break;
        }
    }
    /**
     * 立即刷新主页
     */
    public void scheduleUpdate() {
        this.sendEmptyMessage(MSG_UPDATE);
    }

    /**
     * 停止主页刷新
     */
    public void cancelUpdate() {
        this.removeMessages(MSG_UPDATE);
    }
}
