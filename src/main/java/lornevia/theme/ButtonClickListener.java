/*
 * Click listener that calls goBack on its SplashImageAdView; createButton attaches one to each
 * button it builds.
 */
package lornevia.theme;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final SplashImageAdView owner;

	ButtonClickListener(SplashImageAdView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.goBack();
	}
}
