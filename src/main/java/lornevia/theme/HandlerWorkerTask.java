package lornevia.theme;

import android.os.Message;

class HandlerWorkerTask implements Runnable {
	final HandlerWorker owner;
	
	HandlerWorkerTask(final HandlerWorker owner) {
		this.owner = owner;
	}

	/**
	 * onStart runs on the calling thread. The stop message is sent even when no listener is set.
	 */
	public void run() {
		if (owner.listener != null) {
			owner.listener.onStart();
		}
		
		// send the stop message (4096) to the main-thread handler to finish the worker.
		Message msg = new Message();
		msg.what = 4096;
		owner.handler.sendMessage(msg);
	}
}
