/*
 * Turns the asynchronous service-connection callback into a blocking hand-off: onServiceConnected
 * puts the binder into a one-slot queue, and takeBinder waits on that queue.
 */
package lornevia.theme;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class BlockingServiceConnection implements ServiceConnection {
	boolean bound = false;
	private final LinkedBlockingQueue<IBinder> binderQueue;

	BlockingServiceConnection() {

		// Capacity one, so the queue holds at most one binder awaiting takeBinder.
		this.binderQueue = new LinkedBlockingQueue(1);
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// An interrupt here is printed and the binder is not queued.
			this.binderQueue.put(service);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void onServiceDisconnected(ComponentName name) {
	}

	// Blocks until the service is connected; may be called only once.
	public IBinder takeBinder() throws InterruptedException {
		if (this.bound) {
			throw new IllegalStateException();
		} else {
			this.bound = true;
			return (IBinder) this.binderQueue.take();
		}
	}
}
