/*
 * Plays a video card with an optional touch region, the engage area, laid over the video.
 * onLayoutReady adds the video container and the card views, then builds the engage view if the ad
 * config defines one and routes its touches to the overlay listener. The region is made visible
 * when playback starts, removed from layout when it stops, and rescaled each time the width is
 * measured. The countdownAtTop flag decides whether the sound toggle or the equalizer is added.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class EngageAreaAdView extends CardVideoPlayer {
    protected View engageView = null;
    protected EngageArea engageArea = null;

    public EngageAreaAdView(final Context context, final ViewType viewType, final AdData2 data, final AdEventSink eventSink) {
        super(context, viewType, data, eventSink);
        // The equalizer is used at first rather than the sound toggle; onLayoutUpdate sets this
        // flag to true.
        countdownAtTop = false;
    }

    protected View createEngageView() {
        View engageArea = null;
        // Returns null when the config has no engage area, and callers check for that. Otherwise
        // it stores the area so that retryPlay can scale it.
        if(adData.getConfig().hasValue(EffectSettingKey.ENGAGE_AREA)) {
            this.engageArea = adData.getConfig().getEngageArea();
            engageArea = new View(context);
            engageArea.setLayoutParams(this.retryPlay());
        }

        return engageArea;
    }

    // Engage area coordinates are given for a 720-wide layout and scaled to the ad width.
    protected RelativeLayout.LayoutParams retryPlay() {
        // Example: an adWidth of 360 gives 0.5, so an area of 200 by 100 at x 40 and y 60 becomes
        // 100 by 50, with margins of 20 and 30.
        float scaleRatio = (float) adWidth / 720;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (this.engageArea.getWidth() * scaleRatio), (int) (this.engageArea.getHeight() * scaleRatio));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = (int) (this.engageArea.getX() * scaleRatio);
        params.topMargin = (int) (this.engageArea.getY() * scaleRatio);
        return params;
    }

    @Override
    protected void onLayoutReady(final RelativeLayout adLayout) {
        super.onLayoutReady(adLayout);

        // The video container is added first, so the views added after it stack above it.
        adLayout.addView(videoContainer);

        setupCardViews(adLayout);
        if(countdownAtTop) {
            ThreadUtils2.addViews(adLayout, new View[] {soundToggle});
        } else {
            ThreadUtils2.addViews(adLayout, new View[]{equalizerView});
        }
        ThreadUtils2.addViews(adLayout, new View[] {adCountView, topView, bottomView, coverView, overlayView4, watchAgainButton, countdownView});

        engageView = createEngageView();
        if(engageView != null) {
            engageView.setOnTouchListener(getOverlayTouchListener());
            // The engage view goes inside the video container, so it lies over the video itself.
            videoContainer.addView(engageView);
        }

        addShadows((ViewGroup)adLayout);
        updateCompactMode(adLayout.getWidth());
    }

    @Override
    public int getTrackingUrl() {
        VideoAdItem video = (VideoAdItem)adData.getItem(AdField.VIDEO);
        int width = video.getWidth();
        int height = video.getHeight();
        // A zero width returns 0 and leaves adHeight unchanged, which avoids dividing by zero.
        if(width == 0) {
            return 0;
        } else {
            // The video height is scaled by the same ratio as the width. A 1280 by 720 video at an
            // adWidth of 640 gives 360, which is also stored in adHeight.
            adHeight = (int)((float)height * ((float)adWidth / (float)width));
            return adHeight;
        }
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        if(engageView != null) {
            engageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        if(engageView != null) {
            engageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onWidthMeasured(int width) {
        super.onWidthMeasured(width);
        // The area is rescaled from the new adWidth only if an engage view was created.
        if(engageView != null) {
            engageView.setLayoutParams(this.retryPlay());
        }
    }

    @Override
    public void onLayoutUpdate() {
        super.onLayoutUpdate();
        // Takes effect only on a later onLayoutReady call.
        countdownAtTop = true;
    }
}
