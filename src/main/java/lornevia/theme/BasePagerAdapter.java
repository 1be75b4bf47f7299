package lornevia.theme;

import android.support.v4.view.PagerAdapter;

/**
 * The support library's PagerAdapter under the name the banner's adapter extends.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
