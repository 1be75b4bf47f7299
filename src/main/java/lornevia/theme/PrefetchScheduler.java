/*
 * Delays a prefetch separately for each group name. The schedule method posts one timer per group
 * on the handler. When the timer fires, or when cancel runs first, firePrefetch sends the request
 * through the prefetcher and clears the group's entry. Nothing is scheduled until a handler and a
 * prefetcher are set. A second schedule call for a group that already has a pending timer is
 * ignored. All access to the map holds the instance lock, including from the handler's thread.
 */
package lornevia.theme;

import android.os.Handler;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.HashMap;

public class PrefetchScheduler {
    private HashMap<String, Runnable> pendingTimers = new HashMap<String, Runnable>();
    private Handler handler = null;
    private boolean debug = false;
    private long delayMillis = 3000L;
    private Prefetcher prefetcher = null;

    public synchronized void schedule(final InternalRequestInfo info) {
        String groupName = info != null ? info.getGroupName() : null;
        if (groupName == null || prefetcher == null || handler == null) {
            return;
        }

        if (pendingTimers.containsKey(groupName)) {
            return;
        }

        Runnable timer = new Runnable() {
            @Override
            public void run() {
                synchronized (PrefetchScheduler.this) {
                    // The identity check makes a timer do nothing once its entry has been removed
                    // or replaced by a newer timer.
                    if (pendingTimers.get(info.getGroupName()) == this) {
                        firePrefetch(info);
                    }
                }
            }
        };

        if (debug) {
            Logger4.debug("    [" + groupName + "] start Prefetch timer for [" + delayMillis + "]");
        }

        pendingTimers.put(groupName, timer);
        handler.postDelayed(timer, delayMillis);
    }

    final void firePrefetch(final InternalRequestInfo info) {
        try {
            prefetcher.send(info);
        } catch (Throwable t) {
            if (debug) {
                Logger4.error(t);
            }
        } finally {
            // The entry is removed even when send throws, so the group can be scheduled again.
            String groupName = info.getGroupName();
            pendingTimers.remove(groupName);
        }
    }

    public synchronized void cancel(InternalRequestInfo info) {

        String groupName = info.getGroupName();

        // Cancelling sends the prefetch at once instead of dropping it. With no pending timer,
        // nothing is sent.
        if (pendingTimers.containsKey(groupName)) {
            handler.removeCallbacks(pendingTimers.get(groupName));

            firePrefetch(info);
        }
    }

    synchronized boolean isScheduled(String key) {
        return pendingTimers.containsKey(key);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setPrefetcher(Prefetcher prefetcher) {
        this.prefetcher = prefetcher;
    }

    void setDelay(long delayMillis) {
        this.delayMillis = delayMillis;
    }
}
