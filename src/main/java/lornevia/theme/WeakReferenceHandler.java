/*
 * Handler base that holds its owner through a WeakReference, so queued messages do not keep the
 * owner reachable.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler<T> extends Handler {

    private WeakReference<T> ownerRef;

    public WeakReferenceHandler(T owner) {
        // Uses the calling thread's Looper, so this constructor must run on a thread that has one.
        this(owner, Looper.myLooper());
    }

    public WeakReferenceHandler(T owner, Looper loop) {
        super(loop);
        if (owner == null) {
            throw new NullPointerException("ownerInstance is null");
        }
        ownerRef = new WeakReference<>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }

}
