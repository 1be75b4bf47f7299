/*
 * Forwards global layout events from a view's tree observer to a listener held only weakly, so
 * registering does not keep that listener alive; once the listener has been collected, the next
 * layout event detaches this forwarder.
 */
package lornevia.theme;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.ads.internal.zzv;

import java.lang.ref.WeakReference;

@KeepAnnotation
class GlobalLayoutAttachment extends ViewAttachment implements ViewTreeObserver.OnGlobalLayoutListener {
    private final WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerRef;

    public GlobalLayoutAttachment(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        super(view);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void onAttach(ViewTreeObserver observer) {
        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetach(ViewTreeObserver observer) {
        zzv.zzcL().a(observer, this);
    }

    @Override
    public void onGlobalLayout() {
        // A null here means the listener was garbage collected.
        ViewTreeObserver.OnGlobalLayoutListener listener = listenerRef.get();
        if (listener != null) {
            listener.onGlobalLayout();
        } else {
            detach();
        }
    }
}
