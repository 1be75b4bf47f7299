/*
 * Hands the binder from onServiceConnected to one blocking takeBinder call through a one-slot
 * queue. takeBinder works once per instance and throws IllegalStateException on a second call;
 * disconnection is ignored.
 */
package lornevia.theme;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class OneShotServiceConnection implements ServiceConnection {
    /**
     * Capacity one: a second delivery blocks in put until the first binder is taken.
     */
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
    boolean consumed = false;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public IBinder takeBinder() throws InterruptedException {
        if (consumed)
            throw new IllegalStateException();
        consumed = true;
        return binderQueue.take();
    }
}
