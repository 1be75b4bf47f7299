/*
 * Main-thread side of HandlerWorker: it calls the listener's onStop and then resets the worker.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class HandlerWorkerHandler extends Handler {
	final HandlerWorker owner;
	
	HandlerWorkerHandler(final HandlerWorker owner, final Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	public void handleMessage(Message msg) {
		// 4096 marks the end of the worker's task
		if (4096 == msg.what) {
			if (owner.listener != null) {
				owner.listener.onStop();
			}
			// resetState comes after onStop because it nulls the listener that the callback uses.
			owner.resetState();
		}
	}
}
