package lornevia.theme;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread and view helpers of the video-ad SDK's views: the main-thread check, visibility of view
 * groups, on-screen geometry, touch feedback and image loading into an ImageView.
 */
public class ThreadUtils2 {
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean a() {
        return isMainThread();
    }

    /** A view id not used by aapt's ids (those start at 0x7f000000). */
    public static int generateViewId() {
        for (;;) {
            int result = nextViewId.get();
            int next = result + 1;
            if (next > 0x00FFFFFF) {
                next = 1;
            }
            if (nextViewId.compareAndSet(result, next)) {
                return result;
            }
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void hide(View... views) {
        setVisibility(View.GONE, views);
    }

    /** Views that are added later start hidden. */
    public static void prepareViews(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    public static void addViews(ViewGroup parent, View... views) {
        for (View view : views) {
            if (view != null && view.getParent() == null) {
                parent.addView(view);
            }
        }
    }

    public static void bringToFront(RelativeLayout parent, View... views) {
        for (View view : views) {
            if (view != null && view.getParent() == parent) {
                view.bringToFront();
            }
        }
        parent.requestLayout();
        parent.invalidate();
    }

    public static boolean isHidden(View view) {
        return view == null || view.getVisibility() != View.VISIBLE || !view.isShown();
    }

    public static boolean isShownOnScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The part of the view that is on screen, in screen coordinates; empty when none. */
    public static Rect getVisibleRect(View view) {
        return getVisibleRect(view, new int[2]);
    }

    public static Rect getVisibleRect(View view, int[] location) {
        Rect rect = new Rect();
        if (view != null && view.getGlobalVisibleRect(rect)) {
            view.getLocationOnScreen(location);
            return rect;
        }
        return new Rect();
    }

    /** Visible pixels of the view: the area of its visible rect. */
    public static float getVisibleArea(View view, Rect visible) {
        if (view == null || visible == null) {
            return 0;
        }
        return (float) visible.width() * visible.height();
    }

    /** Viewable once something of the ad is on screen and it stayed there for the given time. */
    public static boolean meetsViewability(TouchBounds status, int durationMillis) {
        return status != null && status.bounds != null && status.weight > 0 && durationMillis >= 0;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /** Shows the pressed drawable while touched and the normal one otherwise. */
    public static View.OnTouchListener createTouchListener(final Drawable pressed, final Drawable normal) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                Drawable d = action == MotionEvent.ACTION_DOWN ? pressed : normal;
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageDrawable(d);
                } else {
                    v.setBackground(d);
                }
                return false;
            }
        };
    }

    public static View.OnTouchListener createTouchFeedback(Drawable pressed, Drawable normal) {
        return createTouchListener(pressed, normal);
    }

    /**
     * Decodes the image at url (a file path, file:// or http url) off the main thread and sets it
     * on the view through the handler. key names the image in log lines.
     */
    public static void loadImage(final Context context, final Handler handler, final String url, final ImageView view, final String key, final boolean fadeIn) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                if (bitmap == null) {
                    Logger4.warn("image %s not loaded from %s", key, url);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                        if (fadeIn) {
                            view.setAlpha(0f);
                            view.animate().alpha(1f).setDuration(300).start();
                        }
                    }
                });
            }
        }, "ImageLoad").start();
    }

    static Bitmap decode(String url) {
        if (url == null) {
            return null;
        }
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                InputStream in = new URL(url).openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        } catch (Exception e) {
            Logger4.logError(e);
            return null;
        }
    }
}
