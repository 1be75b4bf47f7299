/*
 * Hands one snapshot to every listener still alive in the loader's weak list, then clears the
 * loader's notifying flag, all while holding the list's lock.
 */
package lornevia.theme;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class RefreshNotifier implements Runnable {
    final DataRefreshTask task;
    final SceneSnapshot snapshot;

    RefreshNotifier(DataRefreshTask task, SceneSnapshot result) {
        this.task = task;
        this.snapshot = result;
    }

    public void run() {
        synchronized (task.owner.listeners) {
            Iterator listenerIterator = task.owner.listeners.iterator();

            while(listenerIterator.hasNext()) {
                WeakReference weakListener = (WeakReference)listenerIterator.next();
                // A listener that has been garbage collected yields null and is skipped, but its
                // reference stays in the list.
                SceneListener itemListener = (SceneListener)weakListener.get();
                if (itemListener != null) {
                    itemListener.onDataLoaded(snapshot);
                }
            }
            this.task.owner.notifying = false;
        }
    }
}
