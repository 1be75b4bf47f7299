/*
 * Posts runnables to a handler through weak wrappers. The original runnables stay strongly held in
 * a lock-guarded linked list, so that removeCallback can find each wrapper. The list head is a
 * sentinel with no runnable.
 */
package lornevia.theme;

import android.os.Handler;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HandlerPoster {

  private Lock lock = new ReentrantLock();

  private final TaskNode queue = new TaskNode(lock, null);

  private final Handler.Callback callback = null;

  private final WeakCallbackHandler handler = new WeakCallbackHandler();

  public final boolean post(Runnable r) {
    return handler.post(wrapRunnable(r));
  }

  public final boolean postDelayed(Runnable r, long delayMillis) {
    return handler.postDelayed(wrapRunnable(r), delayMillis);
  }

  /**
   * Because new nodes go in right after the head, only the most recent post of r is found and
   * removed; earlier posts of the same runnable stay queued.
   */
  public final void removeCallback(Runnable r) {
    final WeakTaskRunnable runnable = queue.findAndUnlink(r);
    if (runnable != null) {
      handler.removeCallbacks(runnable);
    }
  }

  public final void removeCallbacksAndMessages(Object token) {
    handler.removeCallbacksAndMessages(token);
  }

  private WeakTaskRunnable wrapRunnable(Runnable r) {
    if (r == null) {
      throw new NullPointerException("Runnable can't be null");
    }
    TaskNode node = new TaskNode(lock, r);
    queue.insertAfter(node);
    return node.handle;
  }
}
