/*
 * Turns the running thread into a looper thread, publishes its Looper and handler on the worker,
 * then blocks in Looper.loop until message 4096 quits it.
 */
package lornevia.theme;

import android.os.Looper;

class LooperRunnable implements Runnable {
	final LooperWorker worker;
	
	LooperRunnable(final LooperWorker worker) {
		super();
		this.worker = worker;
	}
	
	public void run() {
		Looper.prepare();
		// Set before loop() starts, because LooperHandler quits this looper when it receives 4096.
		worker.looper = Looper.myLooper();
		worker.handler = new LooperHandler(this);
		Looper.loop();
	}
}
