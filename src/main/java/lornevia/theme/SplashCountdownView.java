/*
 * Splash variant of VideoCardView that builds a countdown label positioned by top and right
 * margins, centres the replay button, supplies no end-card layout and shows a pending replay once
 * ready. A click notifies the countdown listener first, then replays once if a replay was
 * requested, then resumes. The countdown length comes from the ad's VIDEO item.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class SplashCountdownView extends VideoCardView {
    @Override // lornevia.theme.VideoCardView
    protected View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener hears the tap before any replay, and replayRequested is cleared
                // before replay runs, so one click triggers at most one replay.
                if (SplashCountdownView.this.countdownListener != null) {
                    SplashCountdownView.this.countdownListener.onTap();
                }
                if (SplashCountdownView.this.replayRequested) {
                    SplashCountdownView.this.replayRequested = false;
                    SplashCountdownView.this.replay();
                }
                onResume();
            }
        };
    }

    public SplashCountdownView(Context context, ViewType type, AdData2 adData, AdEventSink controller) {
        super(context, type, adData, controller);
    }

    protected int getSideMargin() {
        this.adType.ordinal();
        // The countdown label's right margin adds this value to its own, so changing it shifts the
        // label.
        return this.dimensions.getPx(LayoutDimension.MO_BD_SIDE_MG);
    }

    @Override // lornevia.theme.VideoCardView
    protected RelativeLayout.LayoutParams createReplayLayoutParams() {
        RelativeLayout.LayoutParams replayLayoutParams = new RelativeLayout.LayoutParams(this.adDimensions.getPx(AdLayoutDimension.REPLAY_WIDTH), this.adDimensions.getPx(AdLayoutDimension.REPLAY_HEIGHT));
        replayLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return replayLayoutParams;
    }

    protected CountdownView createCountdownView() {
        // Returns null when the countdown is disabled, so callers must check before adding the
        // result to a layout.
        if (!this.countdownEnabled) {
            return null;
        }
        // The text-size dimension doubles as the label's height.
        RelativeLayout.LayoutParams countdownLayoutParams = new RelativeLayout.LayoutParams(this.dimensions.getPx(LayoutDimension.SP_V_COUNTDOWN_TX_W), this.dimensions.getPx(LayoutDimension.SP_V_COUNTDOWN_TX_SZ));
        countdownLayoutParams.addRule(10);
        countdownLayoutParams.addRule(11);
        countdownLayoutParams.topMargin = this.dimensions.getPx(LayoutDimension.SP_V_COUNTDOWN_T_MG);
        countdownLayoutParams.rightMargin = this.dimensions.getPx(LayoutDimension.SP_V_COUNTDOWN_R_MG) + getSideMargin();
        countdownLayoutParams.addRule(14);
        // Requires the ad's VIDEO item to be a VideoAdItem, or the cast throws ClassCastException;
        // that item's duration sets the countdown length.
        CountdownView countdownView = new CountdownView(this.context, ((VideoAdItem) this.adData.getItem(AdField.VIDEO)).getDuration2(), this.dimensions.getPx(LayoutDimension.SP_V_COUNTDOWN_TX_SZ));
        countdownView.setLayoutParams(countdownLayoutParams);
        return countdownView;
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
        // Ignores the four size arguments it receives: the superclass gets the splash tag width,
        // the splash tag height, 0 and the splash top margin in their place, and only marginHoriz
        // passes through.
        return super.createWifiTag(this.adDimensions.getPx(AdLayoutDimension.SPLASH_WIFI_TAG_WIDTH), this.adDimensions.getPx(AdLayoutDimension.SPLASH_WIFI_TAG_HEIGHT), 0, this.adDimensions.getPx(AdLayoutDimension.SPLASH_WIFI_TAG_TOP_MARGIN), marginHoriz);
    }
}
