package lornevia.theme;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.avocarrot.androidsdk.BaseModel;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the views ads are bound to. An ad counts as seen once its view has shown the rule's
 * share of its area for the rule's time; the controller then registers the impression. A click
 * on the view is counted and handed to the controller.
 */
class VisibilityObserver {
    private static final long CHECK_INTERVAL_MS = 200;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<BaseModel> visible = new HashSet<BaseModel>();

    void observe(final FunnelAdController controller, final BaseModel model, final View view,
            final VisibilityConfig rule) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunnelAdController.getTrackingStore().getClickCounter().increment(model.b());
                controller.handleClick(model, v);
            }
        });
        final Runnable check = new Runnable() {
            long visibleSince = -1;

            @Override
            public void run() {
                if (isVisible(model)) {
                    return;
                }
                if (view.getWindowToken() == null) {
                    visibleSince = -1;
                    return;
                }
                long now = SystemClock.uptimeMillis();
                if (visiblePercent(view) >= rule.getMinVisibilityPercentage()) {
                    if (visibleSince < 0) {
                        visibleSince = now;
                    }
                    if (now - visibleSince >= rule.getMinTime()) {
                        synchronized (visible) {
                            visible.add(model);
                        }
                        controller.registerImpression(view, model);
                        return;
                    }
                } else {
                    visibleSince = -1;
                }
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        };
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.removeCallbacks(check);
                handler.post(check);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(check);
            }
        });
        handler.post(check);
    }

    boolean isVisible(BaseModel model) {
        synchronized (visible) {
            return visible.contains(model);
        }
    }

    private static long visiblePercent(View view) {
        Rect rect = new Rect();
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0 || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return 0;
        }
        return (long) rect.width() * rect.height() * 100 / area;
    }
}
