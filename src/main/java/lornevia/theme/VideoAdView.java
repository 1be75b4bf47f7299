/*
 * Lays out a video card on top of CardVideoPlayer. onLayoutReady adds the video container, a sound
 * toggle and a cover image to the card and raises the overlay controls above them. onWidthMeasured
 * resizes the container, the video view and the cover to the new width. The sound toggle's
 * drawable switches on playback start and on readiness, and getTrackingUrl derives the card height
 * from the video's aspect ratio.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class VideoAdView extends CardVideoPlayer {
    public VideoAdView(Context context, ViewType placement, AdData2 data, AdEventSink sink) {
        super(context, placement, data, sink);
    }

    @Override
    protected void onLayoutReady(RelativeLayout container) {
        super.onLayoutReady(container);

        container.setOnTouchListener(createTouchListener());
        container.addView(videoContainer);

        if (countdownView2 != null) {
            // The countdown view joins the dismiss events only when it exists.
            dismissEvents.add(countdownView2);
        }

        if (isVideoAvailable()) {
            // A sound toggle is added only when a video is available.
            addSoundToggle(container);
        }

        coverView = createSizeRect();

        // Raises the listed overlay views above the video container.
        ThreadUtils2.bringToFront(container, new View[]{adCountView, soundToggle, countdownView2, topView, bottomView, coverView, overlayView4, watchAgainButton, countdownView});
        addShadows((ViewGroup) container);

        updateCompactMode(container.getWidth());
    }

    @Override
    protected ImageView createSizeRect() {
        // Cover width is the ad width and its height is the image height derived for the VIDEO
        // field; the cover is top-aligned with the anchor view and centered horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, getImageHeight(AdField.VIDEO));
        params.addRule(RelativeLayout.ALIGN_TOP, anchorViewId);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView coverView = new ImageView(context);
        coverView.setBackgroundColor(Color.WHITE);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setLayoutParams(params);
        // The image comes from the COVER field, while its size comes from VIDEO.
        loadImage(AdField.COVER, coverView);

        return coverView;
    }

    @Override
    protected RelativeLayout wrapTextureView(SafeTextureView textureView) {
        RelativeLayout container = super.wrapTextureView(textureView);

        // 200 is the id given to the web view of VPAID ads
        View view = container.findViewById(200);

        // When the VPAID web view exists inside the container, it gets the same touch listener as
        // the card.
        if (view != null) {
            view.setOnTouchListener(createTouchListener());
        }

        return container;
    }

    @Override
    protected WaveContainer createEqualizer() {
        // Returning null means this card creates no equalizer.
        return null;
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();

        if (soundToggle != null) {
            // Playback start shows the audio-on drawable, and readiness below switches it to
            // audio-off.
            soundToggle.setBackgroundDrawable(drawableProvider.getDrawable("stream_audio_on.png"));
        }
    }

    @Override
    public void onPlayReady() {
        super.onPlayReady();

        if (soundToggle != null) {
            soundToggle.setBackgroundDrawable(drawableProvider.getDrawable("stream_audio_off.png"));
        }
    }

    @Override
    public int getTrackingUrl() {
        VideoAdItem videoItem = (VideoAdItem) adData.get(AdField.VIDEO);
        int videoW = videoItem.getWidth();
        int videoH = videoItem.getHeight();

        if (videoW == 0) {
            return 0;
        }

        // Scales the video height by the ratio of ad width to video width, e.g. a 1280x720 video
        // in a 640-wide card gives 360; a zero video width returns 0 before the division.
        adHeight = (int) ((float) videoH * ((float) adWidth / (float) videoW));

        return adHeight;
    }

    @Override
    public synchronized void release() {
        super.release();
    }

    @Override
    protected void onWidthMeasured(int w) {
        super.onWidthMeasured(w);

        // The container, the video view and the cover are all laid out again after the superclass
        // records the new width.
        videoContainer.setLayoutParams(createVideoLayoutParams());

        if (videoView != null) {
            videoView.setLayoutParams(createVideoViewParams());
        }

        coverView.setLayoutParams(createCoverParams());
    }

    @Override
    public View.OnTouchListener getOverlayTouchListener() {
        // Returning null gives the overlay no touch listener.
        return null;
    }
}
