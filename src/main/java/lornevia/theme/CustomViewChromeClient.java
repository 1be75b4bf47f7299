/*
 * Handles WebChromeClient callbacks for the page shown by a WebPageHost. It passes load progress
 * to the host's progress bar, copies the page title and the current URL's domain into the host's
 * header views, and swaps the WebView for a full-size custom view when the page asks for one.
 * customView and customViewCallback hold that swap: onShowCustomView sets both, onHideCustomView
 * clears both, and each then calls host.onContentLoaded.
 */
package lornevia.theme;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

class CustomViewChromeClient extends WebChromeClient {

	final WebPageHost host;
	private View customView = null;
	private WebChromeClient.CustomViewCallback customViewCallback = null;

	CustomViewChromeClient(WebPageHost host) {
		this.host = host;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress is shown only during a load that did not start from a link seen by
		// shouldOverrideUrlLoading. Other updates are dropped until onPageFinished clears
		// urlOverridden.
		if (host.loading && !host.urlOverridden) {
			host.progressBar.setProgress(newProgress);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// A null titleView means there is no header, and in that case domainView is not touched
		// either.
		if (host.titleView != null) {
			host.titleView.setText(title);
			host.domainView.setText(host.getDomain(host.currentUrl));
		}
	}

	public boolean hasCustomView() {
		if (customView != null) {
			return true;
		}

		return false;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		try {
			// A callback still held means a custom view is already showing. The new request
			// is told it is hidden, and the new view is not added.
			if (customViewCallback != null) {
				callback.onCustomViewHidden();
			} else {
				// The custom view is added to the WebView's own parent with -1, -1 (match parent
				// on both axes), so it fills the space while the WebView is GONE.
				final ViewGroup parent = (ViewGroup) host.webView.getParent();
				host.webView.setVisibility(View.GONE);
				view.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
				parent.addView(view);
				customView = view;
				customViewCallback = callback;

				host.onContentLoaded(host.webView);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onHideCustomView() {
		try {
			// If no custom view is showing, a hide call does nothing.
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}

				((ViewGroup) customView.getParent()).removeView(customView);
				host.webView.setVisibility(View.VISIBLE);
				customView = null;

				host.onContentLoaded(host.webView);
			}
		} catch (Exception e) {
		}
	}
}
