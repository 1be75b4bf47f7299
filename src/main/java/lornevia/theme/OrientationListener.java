package lornevia.theme;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/**
 * Calls handleOrientationChange with the display rotation each time it changes.
 */
abstract class OrientationListener extends OrientationEventListener {
    private final WindowManager windowManager;
    private int lastRotation;

    OrientationListener(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        lastRotation = windowManager.getDefaultDisplay().getRotation();
        if (canDetectOrientation()) {
            enable();
        }
    }

    @Override
    public void onOrientationChanged(int degrees) {
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation != lastRotation) {
            lastRotation = rotation;
            handleOrientationChange(rotation);
        }
    }

    abstract void handleOrientationChange(int orientation);
}
