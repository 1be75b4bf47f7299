package lornevia.theme;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The support library's FragmentManager under the name the main screen uses.
 */
public class PageManager {
    private final FragmentManager manager;

    public PageManager(FragmentManager manager) {
        this.manager = manager;
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public boolean isDestroyed() {
        return manager.isDestroyed();
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public PageTransaction beginTransaction() {
        return new PageTransaction(manager.beginTransaction());
    }

    /** The attached pages; null when none was ever added. */
    public List<SupportFragment> getFragments() {
        List<Fragment> all = manager.getFragments();
        if (all == null) {
            return null;
        }
        List<SupportFragment> pages = new ArrayList<SupportFragment>();
        for (Fragment f : all) {
            if (f instanceof SupportFragment) {
                pages.add((SupportFragment) f);
            }
        }
        return pages;
    }
}
