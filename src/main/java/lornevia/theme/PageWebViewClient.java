package lornevia.theme;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {

	final WebPageHost host;

	PageWebViewClient(WebPageHost host) {
		this.host = host;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// This is set for every link, web or not, before any check. Until onPageFinished clears
		// it, progress updates are ignored and onPageStarted does not show the bar.
		host.urlOverridden = true;

		boolean web = url.toLowerCase().startsWith("http://")
				|| url.toLowerCase().startsWith("https://");
		if (!web) {
			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				host.context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				// No app handles fb:// links, so open the page on the web instead
				final boolean fb = url.toLowerCase().startsWith("fb://");
				final String[] last = url.split("/");
				if (fb == true && last.length >= 4) {
					url = String.format("https://www.facebook.com/%s", last[3]);
					try {
						final Uri uri = Uri.parse(url);
						final Intent intent = new Intent(Intent.ACTION_VIEW,
								uri);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when host.context is
						// not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						host.context.startActivity(intent);
						return true;
					} catch (Exception ex) {
					}
				}
			} catch (Exception e) {
			}

			return false;
		}

		return false;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError er) {
		super.onReceivedSslError(view, handler, er);
		// Cancelling stops this load. The title then becomes a multi-line red warning that
		// includes host.pageUrl.
		handler.cancel();

		host.titleView.setSingleLine(false);
		host.titleView.setTextColor(Color.parseColor("#FF0000"));
		host.titleView.setText("Your connection is not private \n" + host.pageUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		host.loading = true;

		// Any animation left on the bar is cleared, and its alpha is set back to 1 unless the load
		// came from an overridden link.
		host.progressBar.clearAnimation();
		if (host.urlOverridden == false) {
			ViewAlphas.setAlpha(host.progressBar, 1.0f);
			host.progressBar.setVisibility(View.VISIBLE);
		}

		host.currentUrl = url;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			host.loading = false;
			host.urlOverridden = false;

			host.onContentLoaded(view);

			ViewAnimator.animate(host.progressBar).alpha(0.0f).setDuration(500L)
					.setListener(new AnimationListener() {
						@Override
						public void onAnimationStart(final Animator2 animation) {
						}

						@Override
						public void onAnimationRepeat(final Animator2 animation) {
						}

						@Override
						public void onAnimationEnd(final Animator2 animation) {
							// The bar is hidden and its progress reset to 0 only after the 500 ms
							// alpha animation ends, so the next load starts from an empty bar.
							host.progressBar.setVisibility(View.GONE);
							host.progressBar.setProgress(0);
						}

						@Override
						public void onAnimationCancel(final Animator2 animation) {
						}
					}).start();
		} catch (Exception e) {
		}
	}
}
