/*
 * Supplies a banner's pages to a pager: each page view and the item bound to it are read from the
 * Banner through its static accessors. A view is added to the container when the pager asks for it
 * and removed again when the pager discards it.
 */
package lornevia.theme;

import android.view.View;
import android.view.ViewGroup;

import com.dl.shell.grid.innerpop.banner.Banner;

public class BannerPagerAdapter extends BasePagerAdapter {

    final Banner banner;

    public BannerPagerAdapter(Banner banner) {
        super();
        this.banner = banner;
    }

    @Override
    public int getCount() {
        return Banner.getViews(banner).size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // pager's key.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        container.addView(Banner.getViews(banner).get(position));
        View view = Banner.getViews(banner).get(position);
        // Views are indexed by the pager position, but the item list is indexed by the banner's
        // real position for that page.
        final GridAdLauncher item = Banner.getItems(banner).get(banner.getRealPosition(position));
        // The listener is checked only once, here, so a listener set after this page is built is
        // not attached to it.
        if (Banner.getItemClickListener(banner) != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Banner.getItemClickListener(banner).onAction(item, banner.getRealPosition(position));
                }
            });
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
