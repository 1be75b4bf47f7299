package lornevia.theme;

import android.support.v4.app.FragmentTransaction;

/**
 * The support library's FragmentTransaction under the name the main screen uses.
 */
public class PageTransaction {
    private final FragmentTransaction transaction;

    public PageTransaction(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public PageTransaction add(int containerViewId, SupportFragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public PageTransaction replace(int containerViewId, SupportFragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public PageTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public PageTransaction setTransition(int transit) {
        transaction.setTransition(transit);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
