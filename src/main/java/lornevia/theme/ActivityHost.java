package lornevia.theme;

import android.support.v4.app.FragmentActivity;

/**
 * The support library's FragmentActivity under the name the pages and grid screens use.
 */
public class ActivityHost extends FragmentActivity {

    /** The support fragment manager, under the name the main screen uses. */
    public PageManager getPageManager() {
        return new PageManager(getSupportFragmentManager());
    }
}
