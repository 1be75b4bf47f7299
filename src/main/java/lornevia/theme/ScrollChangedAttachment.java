/*
 * Forwards scroll-changed events from a view's tree observer to a weakly held listener, and
 * detaches itself from the observer at the first event after that listener has been collected.
 */
package lornevia.theme;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

@KeepAnnotation
class ScrollChangedAttachment extends ViewAttachment implements ViewTreeObserver.OnScrollChangedListener {
    private final WeakReference<ViewTreeObserver.OnScrollChangedListener> listenerRef;

    public ScrollChangedAttachment(View view, ViewTreeObserver.OnScrollChangedListener listener) {
        super(view);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected void onAttach(ViewTreeObserver observer) {
        observer.addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetach(ViewTreeObserver observer) {
        // Removes this forwarder, not the wrapped listener, since only this object was added to
        // the observer.
        observer.removeOnScrollChangedListener(this);
    }

    @Override
    public void onScrollChanged() {
        ViewTreeObserver.OnScrollChangedListener listener = listenerRef.get();
        if (listener != null) {
            listener.onScrollChanged();
        } else {
            detach();
        }
    }
}
