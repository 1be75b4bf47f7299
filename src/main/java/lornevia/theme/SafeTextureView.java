/*
 * A TextureView that can force a fixed measured size, keeps a cached half-resolution bitmap of its
 * content, and tears itself down in steps. getFrame captures lazily and returns the same bitmap
 * until releaseFrame recycles it. With releaseOnDetach set, a capture is taken just before the
 * view detaches. destroy frees the frame and clears listeners and drawable state. Two seconds
 * later, on a handler built on the main looper, it releases the surface through TextureView's
 * hidden method.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.TextureView;

import java.lang.reflect.Method;

public class SafeTextureView extends TextureView {

    private int fixedWidth = -1, fixedHeight = -1;
    private boolean hasFixedSize = false;
    Handler handler = null;
    private boolean releaseOnDetach = false;
    private Bitmap frame = null;

    public SafeTextureView(Context context) {
        super(context);
        handler = new MainHandler(context.getMainLooper());
    }

    public SafeTextureView(Context context, int width, int height) {
        super(context);
        fixedWidth = width;
        fixedHeight = height;
        hasFixedSize = true;
        handler = new MainHandler(context.getMainLooper());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(hasFixedSize) {
            // The fixed size ignores the parent's measure specs entirely.
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        if(releaseOnDetach) {
            captureFrame();
        }
        super.onDetachedFromWindow();
    }

    private void captureFrame() {
        if (isAvailable()) {
            // The frame is half the view in each dimension, so a 640x360 view gives a 320x180
            // bitmap. When no surface is available, the cached frame becomes null.
            this.frame = this.getBitmap(getWidth() / 2, getHeight() / 2);
        } else this.frame = null;
    }

    public Bitmap getFrame() {
        if(this.frame == null) {
            captureFrame();
        }
        return this.frame;
    }

    public void setReleaseOnDetach(boolean release) {
        this.releaseOnDetach = release;
    }

    public void releaseFrame() {
        if(this.frame != null) {
            if(!this.frame.isRecycled()) {
                this.frame.recycle();
            }
        }
        this.frame = null;
    }

    public void destroy() {
        releaseFrame();
        // Each step is wrapped separately, so a throw in one still lets the later steps run.
        try {
            setOnLongClickListener(null);
            setOnClickListener(null);
            setOnDragListener(null);
            setOnFocusChangeListener(null);
            setOnTouchListener(null);
        } catch (Throwable e) {
            Logger4.log(e);
        }
        // The version checks match the API levels at which these View methods first exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                setOnApplyWindowInsetsListener(null);
            } catch (Throwable e) {
                Logger4.log(e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                stopNestedScroll();
            } catch (Throwable e) {
                Logger4.log(e);
            }
        }
        try {
            jumpDrawablesToCurrentState();
            destroyDrawingCache();
        } catch (Throwable e) {
            Logger4.log(e);
        }
        // The delayed release is skipped when handler is null, so once the runnable has cleared
        // it, another destroy posts nothing.
        if(handler != null && Build.VERSION.SDK_INT > 14) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The method is looked up on the runtime class's direct superclass. That is
                    // TextureView only for an exact SafeTextureView instance; in a subclass the
                    // lookup throws and is caught.
                    if (isAvailable()) {
                        try {
                            // release the surface through TextureView's hidden destroySurface()
                            Method method = SafeTextureView.this.getClass().getSuperclass().getDeclaredMethod("destroySurface");
                            method.setAccessible(true);
                            method.invoke(SafeTextureView.this);
                        } catch(Throwable e) {
                            Logger4.log(e);
                        }
                    }
		            handler = null;
                }
			}, 2000);
        }
    }
}
