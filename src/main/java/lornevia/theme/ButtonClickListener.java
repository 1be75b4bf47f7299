package lornevia.theme;

import android.view.View;

/**
 * A click on any created button calls goBack on the owning view.
 */
class ButtonClickListener implements View.OnClickListener {
	final ImageAdView3 owner;

	ButtonClickListener(ImageAdView3 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.goBack();
	}
}
