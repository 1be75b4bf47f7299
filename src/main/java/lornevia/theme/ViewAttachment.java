/*
 * Base for objects that add themselves to a view's ViewTreeObserver while holding the view only
 * weakly; subclasses supply the actual add and remove calls.
 */
package lornevia.theme;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

@KeepAnnotation
abstract class ViewAttachment {
    private final WeakReference<View> viewRef;

    public ViewAttachment(View view) {
        viewRef = new WeakReference<>(view);
    }

    public final void attach() {
        ViewTreeObserver observer = getObserver();
        if (observer != null) {
            onAttach(observer);
        }
    }

    protected abstract void onAttach(ViewTreeObserver observer);

    public final void detach() {
        ViewTreeObserver observer = getObserver();
        if (observer != null) {
            onDetach(observer);
        }
    }

    protected abstract void onDetach(ViewTreeObserver observer);


    protected ViewTreeObserver getObserver() {
        View view = viewRef.get();
        if (view == null) {
            return null;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        // An observer that is no longer alive must not be used, so attach and detach both silently
        // do nothing when it is dead or the view was collected.
        return observer == null || !observer.isAlive() ? null : observer;
    }
}
