/*
 * Runnable posted in place of the caller's task: it unlinks its node if that node is still
 * reachable, then runs the task if the task is still reachable.
 */
package lornevia.theme;

import java.lang.ref.WeakReference;

class WeakTaskRunnable implements Runnable {
  private final WeakReference<Runnable> runnableRef;
  private final WeakReference<TaskNode> nodeRef;

  WeakTaskRunnable(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
    this.runnableRef = runnableRef;
    this.nodeRef = nodeRef;
  }

  @Override public void run() {
    Runnable runnable = runnableRef.get();
    TaskNode node = nodeRef.get();
    if (node != null) {
      // Unlinking before running ends the list's strong hold on the task even if the task then
      // throws.
      node.unlink();
    }
    if (runnable != null) {
      runnable.run();
    }
  }
}
