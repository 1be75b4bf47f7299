package lornevia.theme;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler.
 */
public class MainThreadUtils {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
