/*
 * Drives a periodic tick for a pull-to-refresh layout. One Timer per instance runs at most one
 * RefreshTask, which posts an empty message to the handler each period.
 */
package lornevia.theme;

import android.os.Handler;

import com.cyrilor.funnykeyboard.theme.widget.pullrefresh.PullToRefreshLayout;

import java.util.Timer;

public class PullRefreshTimer {

	private Timer timer;
	private RefreshTask timerTask;

	private Handler handler;
	final PullToRefreshLayout layout;

	public PullRefreshTimer(PullToRefreshLayout layout, Handler handler) {
		this.layout = layout;
		this.handler = handler;
		timer = new Timer();
	}

	/**
	 * 利用timer定时器，开启周期刷新任务
	 *
	 */
	public void startTimer(long timerGap) {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timerTask = new RefreshTask(this, handler);
		// Runs at once, then every timerGap ms. A gap of zero or less makes Timer throw.
		timer.schedule(timerTask, 0, timerGap);
	}

	/**
	 * 取消刷新任务
	 */
	public void stopTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
