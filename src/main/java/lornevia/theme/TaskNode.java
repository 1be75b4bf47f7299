/*
 * A doubly linked list node for HandlerPoster. All nodes share one lock, and each node strongly
 * holds its runnable. The node's WeakTaskRunnable handle holds only weak references back to that
 * runnable and to the node. insertAfter adds new nodes right after the node it is called on, and
 * findAndUnlink removes the first identical match after it.
 */
package lornevia.theme;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;

class TaskNode {
  final Runnable runnable;
  final WeakTaskRunnable handle;
  TaskNode next;
  TaskNode prev;
  Lock lock;

  public TaskNode(Lock lock, Runnable runnable) {
    this.runnable = runnable;
    this.lock = lock;
    this.handle = new WeakTaskRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
  }

  public WeakTaskRunnable unlink() {
    lock.lock();
    try {
      if (prev != null) {
        prev.next = next;
      }
      if (next != null) {
        next.prev = prev;
      }
      prev = null;
      next = null;
    } finally {
      lock.unlock();
    }
    return handle;
  }

  public WeakTaskRunnable findAndUnlink(Runnable runnable) {
    TaskNode p;
    lock.lock();
    try {
      p = next;
      while (p != null) {
        // Matching uses reference identity, not equals.
        if (p.runnable == runnable) {
          // unlink takes the same lock while it is already held, which works only because the lock
          // is reentrant.
          return p.unlink();
        }
        p = p.next;
      }
    } finally {
      lock.unlock();
    }
    return null;
  }

  public void insertAfter(TaskNode node) {
    lock.lock();
    try {
      if (next != null) {
        next.prev = node;
      }
      node.next = next;
      next = node;
      node.prev = this;
    } finally {
      lock.unlock();
    }
  }
}
