/*
 * Provides a shared background worker and the main thread for posting Runnables. The static
 * initializer starts one HandlerThread and builds handlers for it and for the main looper before
 * any method runs. Posts to the worker therefore run one at a time on that single thread. In debug
 * builds each Runnable is wrapped in DebugRunnable before posting.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtils {

	private static Handler mainHandler = null;
	private static HandlerThread workerThread = null;
	private static Handler workerHandler = null;
	static {
		mainHandler = new Handler(Looper.getMainLooper());
		workerThread = new HandlerThread("thread");
		// Thread priorities run from 1 to 10, with 5 as normal.
		workerThread.setPriority(3); // below normal priority
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}

	public static void assertNotMainThread() {
		if (isMainThread()) {
			throw new IllegalStateException("ensureNonUiThread: thread check failed");
		}
	}
    
    public static boolean isMainThread() {
		Looper looper = Looper.myLooper();
		// myLooper is null on threads without a looper, which yields false.
		return Looper.getMainLooper().equals(looper);
	}

	public static void postToMain(Runnable runnable) {
		if (DebugFlags.DEBUG) {
			mainHandler.post(new DebugRunnable(runnable));
		} else {
			mainHandler.post(runnable);
		}
	}

	public static void postToWorkerFront(Runnable runnable) {
		if (DebugFlags.DEBUG) {
			workerHandler.postAtFrontOfQueue(new DebugRunnable(runnable));
		} else {
			// Each front post goes ahead of everything queued, including earlier front posts, so a
			// burst of them runs in reverse order of posting.
			workerHandler.postAtFrontOfQueue(runnable);
		}
	}

	public static void postToWorker(Runnable runnable) {
		if (DebugFlags.DEBUG) {
			workerHandler.post(new DebugRunnable(runnable));
		} else {
			workerHandler.post(runnable);
		}
	}

	public static void postToWorkerDelayed(Runnable runnable, int delay) {
		if (DebugFlags.DEBUG) {
			workerHandler.postDelayed(new DebugRunnable(runnable), delay);
		} else {
			// delay is in milliseconds.
			workerHandler.postDelayed(runnable, delay);
		}
	}

	public static Looper getWorkerLooper() {
		return workerThread.getLooper();
	}
}
