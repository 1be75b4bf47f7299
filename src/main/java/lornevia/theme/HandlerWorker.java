/*
 * Runs a task whose start and end are reported to a WorkerListener. The task calls onStart
 * wherever it runs and then posts message 4096 to a handler on the main looper, which calls onStop
 * and clears the worker's state.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;

public class HandlerWorker implements HandlerComponent {
	private Thread thread = null;
	private Runnable runnable = null;
	Handler handler = null;
	WorkerListener listener = null;
	private boolean running = false;
	private Object lock = null;
	
	public HandlerWorker() {
		initHandlers();
	}
	
	private void initHandlers() {
		lock = new Object();
		// Bound to the main looper, so onStop and resetState run on the main thread whatever
		// thread ran the task.
		handler = new HandlerWorkerHandler(this, Looper.getMainLooper());	
		runnable = new HandlerWorkerTask(this);
	}

	final void resetState() {
		synchronized(lock) {
			running = false;
			listener = null;
			thread = null;
		}
	}
}
