/*
 * Measures and caches the largest widget size. measureMaxWidgetSize attaches a temporary GL
 * surface whose MaxSizeRenderer reports the size and stores it, and getCachedMaxWidgetSize reads
 * that stored value.
 */
package lornevia.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.widget.LinearLayout;

public class WidgetSizeProbe {

  static final String TAG = WidgetSizeProbe.class.getSimpleName();

  public static int getCachedMaxWidgetSize(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("com.taboola.android.SHARED_PREFERENCES_KEY", 0);
    // Returns 0 until a measurement has been stored.
    int maxWidgetSize = sharedPreferences.getInt("com.taboola.android.MAX_WIDGET_SIZE_SHARED_PREFS_KEY", 0);
    TaboolaLog.debug(TAG, "getCachedMaxWidgetSize :: Size = " + maxWidgetSize);
    return maxWidgetSize;
  }

  public static void measureMaxWidgetSize(TaboolaView widget, SizeCallback sizeCallback) {
    GLSurfaceView glSurfaceView = new GLSurfaceView(widget.getContext());
    glSurfaceView.setRenderer(new MaxSizeRenderer(widget, sizeCallback, glSurfaceView));
    // One pixel tall, so the probe surface barely affects the widget's layout until the renderer
    // removes it.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 1);
    glSurfaceView.setLayoutParams(layoutParams);
    widget.addView(glSurfaceView);
  }
}
