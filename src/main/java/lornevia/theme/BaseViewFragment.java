/*
 * Base fragment whose subclasses supply a layout id and view setup; findView searches the stored
 * root view, which must be assigned before it is called.
 */
package lornevia.theme;

import android.view.View;

public abstract class BaseViewFragment extends SupportFragment {
    protected View view;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected View findView(int resId) {
        return view.findViewById(resId);
    }
}
