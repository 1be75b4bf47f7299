package lornevia.theme;

import android.os.Message;

import java.util.Iterator;
import java.util.List;

class QueueWorkerLoop implements Runnable {
	final QueueWorker owner;
	
	QueueWorkerLoop(QueueWorker worker) {
		owner = worker;
	}

	/**
	 * Never returns. Producers must add to the queue and notify while holding its lock to wake the
	 * loop.
	 */
	public void run() {
		while (true) {
			// get an item
			Object item;
			synchronized(owner.queue) {
				while (owner.queue.size() == 0) {
					try {
						owner.queue.wait();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				
				item = owner.queue.get(0);
				// Oldest item first.
				owner.queue.remove(0);
			}
			// notify listener about next item.
			synchronized(owner.items) {
				List<QueueListener> items = owner.copyItems();
				Iterator<QueueListener> it = items.iterator();
				while(it.hasNext()) {
					it.next().onItemTaken(item);
				}
			}
			// send message 4096 to notify the main thread that an item has been handled.
			Message msg = new Message();
			msg.what = 4096;
			// The item travels in msg.obj so the main-thread handler can pass it to onItemHandled.
			msg.obj = item;
			owner.handler.sendMessage(msg);
		}
	}
}
