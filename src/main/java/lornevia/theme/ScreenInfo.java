package lornevia.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen facts of the device, read once by init: size in pixels, density and screen class.
 */
public class ScreenInfo {
    private static int screenWidth;
    private static int screenHeight;
    private static int densityDpi = -1;
    private static boolean largeScreen;

    public static synchronized void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        densityDpi = dm.densityDpi;
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        largeScreen = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen's density in dpi; -1 until init ran. */
    public static int getDpiOverride() {
        return densityDpi;
    }

    /** Portrait width in pixels. */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /** Portrait height in pixels. */
    public static int getScreenHeight() {
        return screenHeight;
    }

    public static boolean isLargeScreen() {
        return largeScreen;
    }

    public static boolean isApiAtLeast14() {
        return Build.VERSION.SDK_INT >= 14;
    }
}
