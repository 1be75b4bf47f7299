/*
 * Opens the owning AdView2's clickUrl when its ad icon is tapped. http and https URLs go to the
 * SDK's WebViewActivity if the view enables web views; anything else goes to a system VIEW intent.
 * The sink's onAdDestroyed follows in either case.
 */
package lornevia.theme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torrobex.sdk.WebViewActivity;

class AdIconClickHandler implements View.OnClickListener
{
	final AdView2 adView;

	AdIconClickHandler(final AdView2 container)
	{
		this.adView = container;
	}

	@Override
	public void onClick(View view)
	{
		final String text = this.adView.clickUrl.toLowerCase();
		final boolean isHttpProtocol = text.startsWith("http://")
			|| text.startsWith("https://");

		if (this.adView.useWebView && isHttpProtocol)
		{
			Intent intent = new Intent();
			intent.setClass(this.adView.context, WebViewActivity.class);
			// NEW_TASK lets startActivity work from a non-Activity context such as the application
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Bundle bundle = new Bundle();
			bundle.putString("mUrlPath", this.adView.clickUrl);
			intent.putExtras(bundle);

			this.adView.context.startActivity(intent);
		}
		else
		{
			Uri uri = Uri.parse(this.adView.clickUrl);
			final Intent intent = new Intent("android.intent.action.VIEW", uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			this.adView.context.startActivity(intent);
		}

		if (this.adView.adListener != null)
		{
			this.adView.adListener.onAdDestroyed();
		}
	}
}
