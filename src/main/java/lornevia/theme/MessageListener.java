/*
 * Receives every message except 4096 handled by a LooperWorker's handler, on that worker's looper
 * thread.
 */
package lornevia.theme;

import android.os.Message;

public interface MessageListener {
	public void onMessage(Message msg);
}
