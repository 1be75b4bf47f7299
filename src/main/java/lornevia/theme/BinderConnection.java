/*
 * Passes the binder from an Android service connection to one waiting caller. onServiceConnected
 * queues the binder, and takeBinder blocks until one arrives. takeBinder may be called once per
 * instance; a second call throws IllegalStateException, even if nothing has been queued yet.
 */
package lornevia.theme;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class BinderConnection implements ServiceConnection  {
    public BinderConnection() {
    }
    boolean consumed = false;
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            binderQueue.put(binder);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public IBinder takeBinder() throws InterruptedException {
        if (consumed) {
            throw new IllegalStateException("Binder already consumed");
        }
        consumed = true;
        return binderQueue.take();
    }
}
