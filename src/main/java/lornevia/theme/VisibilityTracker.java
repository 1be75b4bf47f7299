package lornevia.theme;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a view after its page loaded and tells the listener when at least half of it comes on
 * screen, and when it goes off screen again.
 */
public class VisibilityTracker implements ViewTreeObserver.OnPreDrawListener {
    private final View view;
    private VisibilityListener2 listener;
    private boolean started;
    private boolean pageLoaded;
    private boolean reported;

    public VisibilityTracker(View view) {
        this.view = view;
    }

    public void setListener(VisibilityListener2 listener) {
        this.listener = listener;
    }

    public void start() {
        if (!started) {
            started = true;
            view.getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
    }

    public void onPageLoaded() {
        pageLoaded = true;
        check();
    }

    @Override
    public boolean onPreDraw() {
        check();
        return true;
    }

    private void check() {
        if (!pageLoaded || listener == null) {
            return;
        }
        Rect visible = new Rect();
        boolean shown = view.isShown() && view.getGlobalVisibleRect(visible)
                && (long) visible.width() * visible.height() * 2 >= (long) view.getWidth() * view.getHeight();
        if (shown && !reported) {
            reported = true;
            listener.onVisible("{notify:'visible'}");
        } else if (!shown && reported) {
            reported = false;
            listener.onInvisible();
        }
    }
}
