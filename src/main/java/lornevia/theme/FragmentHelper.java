/*
 * Base for page presenters: it holds the fragment it serves, exposes that fragment's context and
 * activity, and offers empty lifecycle hooks for subclasses to override.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class FragmentHelper {

	protected ThemeFragment fragment;

	public FragmentHelper(ThemeFragment fragment) {
		this.fragment = fragment;
	}

	public void onActivated() {

	}

	public void onViewBound(View view) {

	}

	public void onDeactivated() {

	}

	public Context getContext() {
		return fragment.getContext();
	}

	public Activity getActivity() {
		return fragment.getActivity();
	}
}
