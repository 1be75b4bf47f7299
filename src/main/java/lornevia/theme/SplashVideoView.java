/*
 * Splash video view that fits the video inside the content area while keeping its aspect ratio,
 * and reports that fitted size through getContentWidth and getContentHeight. The constructor
 * computes the fit once from the layout dimensions and the VIDEO item's size. addCountdownTo
 * creates the countdown label, adds it to the given layout and starts it. The label is anchored to
 * anchorView by id, with margins from overridable getters. Clicks notify the countdown listener,
 * replay once if requested, then resume.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SplashVideoView extends VideoCardView {
    /**
     * Zero until the constructor body runs, so any call to getContentWidth or getContentHeight
     * made while the superclass constructor runs sees 0.
     */
    private int fitWidth;
    private int fitHeight;

    public SplashVideoView(Context context, ViewType viewType, AdData2 adData, AdEventSink adController) {
        super(context, viewType, adData, adController);

        int height = this.dimensions2.getPx(LayoutDimension2.CONTENT_HEIGHT);
        int width = this.dimensions2.getPx(LayoutDimension2.CONTENT_WIDTH);

        VideoAdItem videoAdItem = (VideoAdItem) adData.getItem(AdField.VIDEO);
        int videoHeight = videoAdItem.getHeight();
        int videoWidth = videoAdItem.getWidth();

        // The smaller scale wins: a 1280x720 video in a 1080x1920 area gives 0.84375 across and
        // about 2.67 down, so the else branch yields a fitted size of 1080x607.
        float ratioWidth = width / (float) videoWidth;
        float ratioHeight = height / (float) videoHeight;

        // Fit the video into the content area, keeping its aspect ratio
        if (ratioWidth > ratioHeight) {
            this.fitWidth = (int) (videoWidth * ratioHeight);
            this.fitHeight = height;
        } else {
            // Equal ratios also land here and give exactly the content area.
            this.fitWidth = width;
            this.fitHeight = (int) (videoHeight * ratioWidth);
        }
    }

    @Override
    protected RelativeLayout.LayoutParams createReplayLayoutParams() {
        RelativeLayout.LayoutParams replayLayoutParams = new RelativeLayout.LayoutParams(this.dimensions2.getPx(LayoutDimension2.REPLAY_WIDTH), this.dimensions2.getPx(LayoutDimension2.REPLAY_HEIGHT));
        replayLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return replayLayoutParams;
    }

    protected void addCountdownTo(ViewGroup videoLayout) {
        if (this.countdownEnabled) {
            // Runs only when countdownEnabled is set, so createCountdownView's null return never
            // reaches addView here.
            this.countdownText = createCountdownView();
            videoLayout.addView(this.countdownText);
            startCountdown();
        }
    }

    protected CountdownView createCountdownView() {
        if (!this.countdownEnabled) {
            return null;
        }
        // The text-size dimension doubles as the label's height.
        RelativeLayout.LayoutParams countdownLayoutParams = new RelativeLayout.LayoutParams(this.dimensions2.getPx(LayoutDimension2.G_COUNTDOWN_TEXT_WIDTH), this.dimensions2.getPx(LayoutDimension2.G_COUNTDOWN_TEXT_SIZE));
        // Both rules use anchorView's id, so anchorView must exist with its id set before this
        // runs; a null anchorView throws NullPointerException.
        countdownLayoutParams.addRule(8, this.anchorView.getId());
        countdownLayoutParams.addRule(5, this.anchorView.getId());
        // Margins come from the two getters below, which subclasses can override to move the
        // label.
        countdownLayoutParams.leftMargin = getCountdownSideMargin();
        countdownLayoutParams.bottomMargin = getCountdownBottomMargin();
        // Requires the ad's VIDEO item to be a VideoAdItem; its duration sets the countdown
        // length.
        CountdownView countdownView = new CountdownView(this.context, ((VideoAdItem) this.adData.getItem(AdField.VIDEO)).getDuration2(), this.dimensions2.getPx(LayoutDimension2.G_COUNTDOWN_TEXT_SIZE));
        countdownView.setLayoutParams(countdownLayoutParams);
        return countdownView;
    }

    @Override
    protected View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener hears the tap before any replay, and replayRequested is cleared
                // before replay runs, so one click replays at most once.
                if (SplashVideoView.this.countdownListener != null) {
                    SplashVideoView.this.countdownListener.onTap();
                }
                if (SplashVideoView.this.replayRequested) {
                    SplashVideoView.this.replayRequested = false;
                    SplashVideoView.this.replay();
                }
                SplashVideoView.this.onResume();
            }
        };
    }

    protected int getCountdownSideMargin() {
        return this.dimensions2.getPx(LayoutDimension2.G_COUNTDOWN_SIDE_MARGIN);
    }

    protected int getCountdownBottomMargin() {
        return this.dimensions2.getPx(LayoutDimension2.G_COUNTDOWN_BOTTOM_MARGIN);
    }

    @Override
    protected int getContentWidth() {
        // Returns the fitted video size from the constructor rather than the full content area.
        return this.fitWidth;
    }

    @Override
    protected int getContentHeight() {
        return this.fitHeight;
    }

    @Override // lornevia.theme.VideoCardView
    protected RelativeLayout.LayoutParams createEndLayoutParams() {
        return null;
    }

    @Override // lornevia.theme.VideoCardView
    protected void onReady() {
        super.onReady();
        // The replay control appears only if a replay was pending and playback has not finished.
        if (this.replayPending && !isFinished()) {
            showReplay();
        }
    }

    @Override // lornevia.theme.VideoCardView
    protected ScalableImageView createWifiTag(int srcWidth, int srcHeight, int maxWidth, int maxHeight, int marginHoriz) {
        // Ignores the four size arguments: the superclass gets the splash tag width, height, 0 and
        // top margin instead, and only marginHoriz passes through.
        return super.createWifiTag(this.adDimensions.getPx(AdLayoutDimension.SPLASH_WIFI_TAG_WIDTH), this.adDimensions.getPx(AdLayoutDimension.SPLASH_WIFI_TAG_HEIGHT), 0, this.adDimensions.getPx(AdLayoutDimension.SPLASH_WIFI_TAG_TOP_MARGIN), marginHoriz);
    }

}
