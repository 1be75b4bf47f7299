/*
 * Holds a background looper thread's state: LooperRunnable fills looper and handler once its
 * thread starts, and LooperHandler forwards messages to the MessageListener, or on 4096 stops the
 * loop and calls resetState.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;

public class LooperWorker implements LooperComponent {
	private Thread thread = null;
	private Runnable runnable = null;
	Looper looper = null;
	/**
	 * Null until the runnable's thread has run Looper.prepare, so nothing can be sent before then.
	 */
	public Handler handler = null;
	MessageListener listener = null;
	private boolean running = false;
	private Object lock = null;
	
	public LooperWorker() {
		initWorker();
	}
	
	private void initWorker() {
		lock = new Object();
		runnable = new LooperRunnable(this);
	}

	final void resetState() {
		synchronized(lock) {
			running = false;
			listener = null;
			thread = null;
		}
	}
}
