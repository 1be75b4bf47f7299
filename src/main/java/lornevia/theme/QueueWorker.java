/*
 * Producer-consumer queue: QueueWorkerLoop takes items in FIFO order and notifies the listeners,
 * then posts each item as message 4096 to a main-looper handler that notifies them again.
 * Listeners are kept in the inherited items list.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class QueueWorker extends ThreadSafeList<QueueListener> implements QueueComponent {
	private Thread thread = null;
	private Runnable runnable = null;
	Handler handler = null;
	private boolean running = false;
	/**
	 * Also the monitor the loop waits on, so producers must add items and call notify while
	 * holding it.
	 */
	List<Object> queue = null;
	private Object lock = null;
	
	public QueueWorker() {
		initWorker();
	}
	
	private void initWorker() {
		lock = new Object();
		queue = new ArrayList<Object>();
		handler = new QueueWorkerHandler(this, Looper.getMainLooper());	
		runnable = new QueueWorkerLoop(this);
	}
}
