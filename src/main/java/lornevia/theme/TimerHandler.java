/*
 * Delivers tick callbacks on the looper the handler is bound to, which is the main looper in
 * TimerController; message codes other than 4096 and 4097 are ignored.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TimerHandler extends Handler {
	final TimerController owner;

	TimerHandler(final TimerController owner, final Looper looper) {
		super(looper);
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		// 4096: last tick, then stop; 4097: regular tick
		if (4096 == msg.what) {
			if (owner.listener != null) {
				owner.listener.onTick();
			}
			// The reset follows the final onTick because it clears the listener.
			owner.resetState();
		} else if (4097 == msg.what) {
			if (owner.listener != null) {
				owner.listener.onTick();
			}
		}
	}
}
