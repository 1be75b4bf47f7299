/*
 * Timer task that sends an empty message on each run, so the refresh work happens on the handler's
 * thread.
 */
package lornevia.theme;

import android.os.Handler;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

	final PullRefreshTimer owner;
	private Handler handler;

	public RefreshTask(PullRefreshTimer owner, Handler handler) {
		super();
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.obtainMessage().sendToTarget(); // 发送消息
	}

}
