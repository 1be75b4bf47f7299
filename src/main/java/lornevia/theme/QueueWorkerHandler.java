/*
 * Main-thread end of QueueWorker's pipeline: for message 4096 it passes msg.obj, the handled item,
 * to each listener's onItemHandled.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.List;

class QueueWorkerHandler extends Handler {
	final QueueWorker owner;
	
	QueueWorkerHandler(final QueueWorker owner, final Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg) {
		// 4096 reports an item the queue loop has handled
		if (4096 == msg.what) {
			synchronized(owner.items) {
				// Iterates over a snapshot, so a listener that changes the registered list during
				// its callback does not break the iteration.
				List<QueueListener> items = owner.copyItems();
				Iterator<QueueListener> it = items.iterator();
				while(it.hasNext()) {
					it.next().onItemHandled(msg.obj);
				}
			}
		}
	}
}
