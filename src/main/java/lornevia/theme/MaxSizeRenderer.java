/*
 * GL renderer used as a one-shot probe. Once its surface is created it reads the GL maximum
 * texture size and hands that value minus 100 to the size callback. It then caches the value in
 * shared preferences and removes its own surface view from the widget.
 */
package lornevia.theme;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MaxSizeRenderer implements GLSurfaceView.Renderer {

  TaboolaView widget;

  SizeCallback callback;

  GLSurfaceView surfaceView;

  public MaxSizeRenderer(TaboolaView widget, SizeCallback sizeCallback, GLSurfaceView surfaceView) {
    this.widget = widget;
    this.callback = sizeCallback;
    this.surfaceView = surfaceView;
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    IntBuffer buffer = IntBuffer.allocate(1);
    // 3379 is GL_MAX_TEXTURE_SIZE
    gl.glGetIntegerv(3379, buffer);
    final int maxSize = buffer.get(0);
    Handler handler = new Handler(widget.getContext().getMainLooper());
    // onSurfaceCreated runs on the GL thread, so the view removal and the callback are posted to
    // the widget's main looper.
    handler.post(new Runnable() {
      public void run() {
        widget.removeView(surfaceView);
        // Example: a reported maximum of 4096 is delivered and stored as 3996.
        int maxSizeOffset = maxSize - 100;
        TaboolaLog.debug(WidgetSizeProbe.TAG, "onMaxWidgetSizeRetrieved :: size " + maxSizeOffset);
        MaxSizeRenderer.this.callback.onSizeResolved(maxSizeOffset);
        SharedPreferences sharedPreferences = widget.getContext().getSharedPreferences("com.taboola.android.SHARED_PREFERENCES_KEY", 0);
        sharedPreferences.edit().putInt("com.taboola.android.MAX_WIDGET_SIZE_SHARED_PREFS_KEY", maxSizeOffset).apply();
      }
    });
  }

  public void onSurfaceChanged(GL10 gl, int width, int height) {

  }

  /**
   * Draws nothing beyond a clear.
   */
  public void onDrawFrame(GL10 gl) {
    gl.glClear(16384);
  }
}
