/*
 * Handler living on the worker's own looper thread: message 4096 quits that looper and resets the
 * worker, and any other message goes to the listener.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Message;

class LooperHandler extends Handler {
	final LooperRunnable runnable;
	
	LooperHandler(final LooperRunnable runnable) {
		// The no-argument Handler constructor binds to the current thread's looper, so it must run
		// after Looper.prepare on that thread, as LooperRunnable does.
		super();
		this.runnable = runnable;
	}
	
	public void handleMessage(Message msg) {
		// 4096 stops the worker's looper
		if (4096 == msg.what) {
			runnable.worker.looper.quit();
			runnable.worker.resetState();
		} else if (runnable.worker.listener != null) {
			runnable.worker.listener.onMessage(msg);
		}
	}
}
