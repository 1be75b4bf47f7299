/*
 * Plays a VPAID creative inside a WebView as the video player for an end-card ad. The constructor
 * resolves the creative's file path, video file name, duration and ad parameters from the ad's
 * assets. createTouchableView builds the WebView and a VpaidWebPlayer bound to it and installs the
 * player on the policy. bindViewableView then sets the video path and loads the page. Clicks,
 * impressions, show and hide changes and video progress are sent to the creative as named VPAID
 * events, and player errors are posted to the main handler as an AdEventRunnable.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.CEWebView;

import org.json.JSONObject;

public class VpaidEndCardAdView extends RotatableVideoEndCard {
	/**
	 * Package-private so FadeAnimatorListener can read its measured size when rescaling the end
	 * card.
	 */
	WebView webView = null;
	private WebViewHelper adCallbacks = null;
	/**
	 * Created in createTouchableView; the video-event listener calls it without a null check,
	 * while the methods here check for null first.
	 */
	VpaidWebPlayer vpaidAd = null;
	private String vpaidUrl;
	private String videoUrl = null;
	private String adParameters;
	/**
	 * Stored in milliseconds and converted to seconds when passed to the player.
	 */
	private int videoDurationMs = 0;

	public VpaidEndCardAdView(Context context, ViewType renderType, AdData2 adData, AdEventSink adEventSink) {
		super(context, renderType, adData, adEventSink);

		RemoteFileAdItem mediaFile = (RemoteFileAdItem) this.adData.getAsset(AdField.VPAID);
		// The assets are read in a chain: the video only when a VPAID asset exists, and the ad
		// parameters only when a video does. Otherwise the URLs and parameters stay null and the
		// duration stays 0.
		if(mediaFile != null) {
			// The local path is the SDK storage base path joined directly with the asset file
			// name.
			vpaidUrl = SdkStorage.getInstance(this.context).getBasePath() + mediaFile.getFileName();

			VideoAdItem videoItem = (VideoAdItem) this.adData.getAsset(AdField.VIDEO);
			if(videoItem != null) {
				videoDurationMs = videoItem.getDuration2();
				videoUrl = videoItem.getFileName();
				TextFileAdItem adParam = (TextFileAdItem) this.adData.getAsset(AdField.AD_PARAM);
				if(adParam != null) {
					this.adParameters = adParam.getFileName();
				}
			}
		}
	}

	@Override
	protected boolean isInteractive() {
		// Interactivity follows the base class's silentStart flag.
		return silentStart;
	}

	@Override
	protected void initPolicy(Context context)	{
		policy = new VideoPlayer(this.context);
	}

	@Override
	protected String getVideoUrl(VideoAdItem videoAd) {
		// Ignores its argument and returns the video file name resolved in the constructor, or
		// null without a VIDEO asset.
		return videoUrl;
	}

	@Override
	protected View createTouchableView(int width, int height) {
		adCallbacks = new WebViewHelper();
		this.webView = new CEWebView(context, false, false);
		this.webView.setId(200);
		vpaidAd = new VpaidWebPlayer(mainHandler);
		vpaidAd.init(context, vpaidUrl, this.adParameters, this.webView, adCallbacks, adData.getSettings());
		// Float division, so 15500 ms becomes 15.5 s; with no video asset the player gets 0.
		vpaidAd.updateDuration((float)(videoDurationMs / 1000.0f));
		vpaidAd.layout(context, createVideoLayoutParams());
		vpaidAd.setEndListener(new VpaidReadyListener(this));
		policy.setPlayer(vpaidAd);

		RelativeLayout videoContainer = new RelativeLayout(context);
		videoContainer.setLayoutParams(createVideoLayoutParams());
		// The WebView goes in at index 0 so the overlay added next lies above it and receives the
		// touches.
		videoContainer.addView(this.webView, 0);

		// Transparent overlay on top of the web view that takes the touches
		View videoOverlay = new View(context);
		videoOverlay.setLayoutParams(createVideoLayoutParams());
		videoOverlay.setOnTouchListener(defaultTouchListener);
		videoContainer.addView(videoOverlay);
		videoContainer.setId(anchorViewId);
		return videoContainer;
	}

	@Override
	protected void rotateEndCardButton(float targetAlpha) {
		// A zero-duration animation, so the alpha jumps at once; FadeAnimatorListener then hides
		// the placeholder and rescales.
		ViewAnimator.animate(endCard).setDuration(0L).alpha(targetAlpha).setListener(new FadeAnimatorListener(this, targetAlpha));
	}



	@Override
	public void bindViewableView(ViewableRelativeLayout container) {
		super.bindViewableView(container);
		AdVideoEventListener listener = new VpaidVideoEventListener(this);
		addVideoEventListener(listener);
		// A failure to set the path or load the page is logged and swallowed, so binding still
		// completes.
		try {
			vpaidAd.setVideoPath(getVideoUrl((VideoAdItem)adData.getAsset(AdField.VIDEO)));
			vpaidAd.loadPage();
		} catch (Exception e) {
			Logger4.logException(e);
		}
	}

	@Override
	public View getWebView() {
		return webView;
	}

	@Override
	public void release() {
		try {
			// The player is released before the base class releases the view, and any Throwable
			// from either is logged instead of propagating.
			if(vpaidAd != null)	{
				vpaidAd.release();
			}
			super.release();
		} catch (Throwable throwable) {
			Logger4.logException(throwable);
		}
	}

	@Override
	protected boolean handleError(PlayerBackend event, JSONObject param) {
		if(mainHandler != null)	{
			// Hiding overlays and reporting the error are deferred to the main thread, while the
			// base class's result is still returned at once. Without a handler only the base class
			// handles the error.
			mainHandler.post(new AdEventRunnable(this, param));
		}
		return super.handleError(event, param);
	}

	@Override
	protected String buildTrackingKey(ViewType renderType, AdData2 adData) {
		// A non-null adKey replaces the key the base class would build.
		return adKey == null ? super.buildTrackingKey(renderType, adData) : adKey;
	}

	@Override
	public void onAdClick() {
		super.onAdClick();
		if(vpaidAd != null) {
			vpaidAd.sendVpaidEvent("AdClickThru");
		}
	}

	@Override
	protected void reportMetric(String url) {
		super.reportMetric(url);
		if(vpaidAd != null) {
			// Every metric report through this path also tells the creative an impression
			// happened.
			vpaidAd.sendVpaidEvent("AdImpression");
		}
	}

	@Override
	protected void onShown() {
		super.onShown();
		if(vpaidAd != null)	{
			// Showing and hiding both send the same interaction event.
			vpaidAd.sendVpaidEvent("AdInteraction");
		}
	}

	@Override
	protected void onHidden() {
		super.onHidden();
		if(vpaidAd != null)	{
			vpaidAd.sendVpaidEvent("AdInteraction");
		}
	}
}
