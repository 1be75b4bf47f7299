package lornevia.theme;

import android.support.v4.view.ViewPager;

/**
 * The support ViewPager's page-change listener under the name the banner uses.
 */
public interface BannerPageListener extends ViewPager.OnPageChangeListener {
}
