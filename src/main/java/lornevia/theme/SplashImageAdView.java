/*
 * Shows one image ad centred in the viewable container at the view's configured pixel size, with
 * touch handling from the base view. The timed listeners in dismissEvents are driven by
 * TickRunnable: onResume restarts the tick loop when at least one is registered, and onPauseAd
 * cancels it and calls onStop on each. createButton makes top-right image buttons whose clicks
 * call goBack, and the layout width and height are the view's pixel width and height.
 */
package lornevia.theme;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class SplashImageAdView extends AdView2 {
	protected ScalableImageView primaryAd = null;
	protected ImageButton ctaButton = null;
	protected ScreenScaler imageCache = null;
	protected ScreenLayout imageLoader = null;
	/**
	 * One shared Runnable, so removeCallbacks can cancel every pending tick by identity.
	 */
	protected Runnable tickTask = new TickRunnable(this);

	public SplashImageAdView(Context context, ViewType renderType, AdData2 adData, AdEventSink adEventSink) {
		super(context, renderType, adData, adEventSink);
		this.imageLoader = ScreenLayout.getInstance(this.context);
		this.imageCache = ScreenScaler.getInstance(this.context);
		this.dismissEvents = new ArrayList<>();
	}

	@Override
	public void bindViewableView(ViewableRelativeLayout adContainer) {
		super.bindViewableView(adContainer);
		this.loadConfig(MediaType2.IMAGE);
		int width = this.getWidthPx();
		int height = this.getHeightPx();
		android.widget.RelativeLayout.LayoutParams imageLayoutParams = new android.widget.RelativeLayout.LayoutParams(width, height);
		imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.primaryAd = this.createScalableView(width, height, imageLayoutParams);
		this.primaryAd.setOnTouchListener(this.createTouchListener());
		// The image comes from the IMAGE1 asset and is scaled into the width-by-height view built
		// above.
		this.loadImage(AdField.IMAGE1, this.primaryAd);
		adContainer.addView(this.primaryAd);
	}

	@Override
	public boolean onResume() {
		if(!super.onResume()) {
			return false;
		} else {
			if(this.mainHandler != null && this.dismissEvents.size() > 0) {
				// Removing before posting keeps a single tick chain; repeated resumes would
				// otherwise stack loops, each posting every 100 ms.
				this.mainHandler.removeCallbacks(this.tickTask);
				this.mainHandler.post(this.tickTask);
			}

			return true;
		}
	}

	@Override
	public boolean onPauseAd() {
		if(!super.onPauseAd()) {
			return false;
		} else {
			if(this.mainHandler != null) {
				// Cancelling first means no queued tick reaches the listeners after their onStop.
				this.mainHandler.removeCallbacks(this.tickTask);
				Iterator iterator = this.dismissEvents.iterator();

				while(iterator.hasNext()) {
					TimedAdListener listener = (TimedAdListener) iterator.next();
					listener.onStop();
				}
			}

			return true;
		}
	}

	protected ImageButton createButton(int width, int height, String normalResId, String goodResId) {
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
		// ALIGN_PARENT_TOP (10) and ALIGN_PARENT_RIGHT (11) pin the button to the top-right corner
		// of its parent.
		params.addRule(10);
		params.addRule(11);
		ImageButton button = new ImageButton(this.context);
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		button.setLayoutParams(params);
		button.setOnClickListener(new ButtonClickListener(this));
		button.setBackgroundDrawable(this.drawableProvider.getDrawable(normalResId));
		// The two drawables are passed to the touch-feedback helper in pressed-then-normal order,
		// and the normal drawable also serves as the resting background.
		button.setOnTouchListener(ThreadUtils2.createTouchFeedback(this.drawableProvider.getDrawable(goodResId), this.drawableProvider.getDrawable(normalResId)));
		return button;
	}

	@Override
	public int getLayoutId() {
		return this.getWidthPx();
	}

	@Override
	public int getLayoutRes() {
		return this.getHeightPx();
	}
}
