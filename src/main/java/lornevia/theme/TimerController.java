/*
 * State for a timer whose ticks arrive through a main-looper handler: message 4097 is a regular
 * tick, and 4096 is a final tick after which resetState clears the timer and the listener.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

public class TimerController implements TimerComponent {
	private Timer timer = null;
	TimerListener listener = null;
	private Handler handler = null;
	private boolean running = false;
	private Object lock = null;
	
	public TimerController() {
		initHandler();
	}
	
	private void initHandler() {
		lock = new Object();
		// Bound to the main looper, so onTick runs on the main thread.
		handler = new TimerHandler(this, Looper.getMainLooper());	
	}
	
	final void resetState() {
		synchronized(lock) {
			running = false;
			timer = null;
			listener = null;
		}
	}
}
