/*
 * Screen size helpers that take their context from the ThemeApplication singleton.
 */
package lornevia.theme;

import android.content.Context;
import android.view.WindowManager;

import com.cyrilor.funnykeyboard.theme.ThemeApplication;

public class ScreenUtil {

    /**
     * Zero means not yet read. The width is read once and then reused, so later rotations do not
     * change it.
     */
    private static int screenWidth = 0;

    public static int getScreenWidth() {

        if (screenWidth == 0) {
            ThemeApplication application = ThemeApplication.getInstance();
            Context context = application.getApplicationContext();

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            screenWidth = windowManager.getDefaultDisplay().getWidth();
        }
        return screenWidth;
    }

    public static int dipToPx(int dip) {
        ThemeApplication application = ThemeApplication.getInstance();
        Context context = application.getApplicationContext();

        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds, e.g. density 1.5 and 3 dip give 4.5 +
        // 0.5 = 5 px.
        return (int) (dip * density + 0.5f);
    }
}
