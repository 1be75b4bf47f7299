/*
 * Plays a VPAID ad: a web view runs the VPAID script, and a VpaidWebPlayer drives it and serves as
 * the player behind a VideoPlayer policy. The constructor resolves the script URL, video file,
 * duration and ad parameters from the ad data. createTouchableView builds the web view, the player
 * and a touch mask. bindViewableView forwards start and quartile progress as VPAID events and
 * loads the page. Clicks, impressions, showing and hiding reach the player as VPAID events, and an
 * error finishes the video.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.CEWebView;

import org.json.JSONObject;

import java.util.List;

public class VpaidAdView extends NoEngageButtonVideoEndCard {
    private WebView webView = null;
    private WebViewHelper jsBridge = null;
    VpaidWebPlayer vpaidPlayer = null;

    private String videoUrl = null;
    /**
     * The duration is in milliseconds and is converted to seconds for the player.
     */
    private int videoDurationMs = 0;
    private String vpaidUrl;
    private String adParameters;

    public VpaidAdView(
        final Context context,
        final ViewType viewType,
        final AdData2 data,
        final AdEventSink eventSink
    ) {
        super(context, viewType, data, eventSink);
        // Without a VPAID item, every source field stays null or 0. The video is read only when
        // the VPAID item exists, and the ad parameters only when the video exists too.
        RemoteFileAdItem vpaid = (RemoteFileAdItem) adData.getItem(AdField.VPAID);
        if (vpaid != null) {
            // The script URL is the SDK storage base URL followed by the file name.
            vpaidUrl = SdkStorage.getInstance(this.context).getBaseUrl() + vpaid.getFileName();
            VideoAdItem video1 = (VideoAdItem) adData.getItem(AdField.VIDEO);
            if (video1 != null) {
                videoDurationMs = video1.getDuration2();
                videoUrl = video1.getFileName();
                TextFileAdItem adParam = (TextFileAdItem)adData.getItem(AdField.AD_PARAM);
                if (adParam != null) {
                    adParameters = adParam.getText();
                }
            }
        }
    }

    @Override
    protected void initPolicy(final Context context) {
        // Uses the view's own context rather than the argument.
        policy = new VideoPlayer(this.context);
    }

    @Override
    protected String getVideoUrl(VideoAdItem videoItem) {
        // Ignores the item passed in and returns the file name stored by the constructor, which
        // may be null.
        return videoUrl;
    }

    @Override
    protected View createTouchableView(final int width, final int height) {
        jsBridge = new WebViewHelper();
        webView = new CEWebView(this.context, false, false);
        webView.setId(200);
        vpaidPlayer = new VpaidWebPlayer(mainHandler);
        vpaidPlayer.init(this.context, vpaidUrl, adParameters, webView, jsBridge, this.adData.getSettings());
        // Milliseconds become seconds, so 15000 becomes 15.0.
        vpaidPlayer.updateDuration(videoDurationMs / 1000f);
        vpaidPlayer.layout(this.context, createVideoLayoutParams());
        // When the player reports the end, the card's normal finish path runs.
        vpaidPlayer.setEndListener(new OnVideoEndListener() {
            @Override
            public void onVideoEnd() {
                onVideoFinished();
            }
        });
        // Needs policy to exist already, so createVideoPlayer must have run first.
        policy.setPlayer(vpaidPlayer);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(createVideoLayoutParams());

        // Index 0 puts the web view at the bottom, under the mask added next.
        relativeLayout.addView(webView, 0);

        // An empty view with the same layout params lies over the web view and receives touches
        // through createTouchListener.
        View clickMask = new View(context);
        clickMask.setLayoutParams(createVideoLayoutParams());
        clickMask.setOnTouchListener(createTouchListener());
        relativeLayout.addView(clickMask);
        // The container carries the anchor id, not the web view.
        relativeLayout.setId(anchorViewId);

        return relativeLayout;
    }

    @Override
    public void bindViewableView(final ViewableRelativeLayout rootLayout) {
        super.bindViewableView(rootLayout);
        // Only start and the three quartiles are forwarded; the completion, pause, resume, mute
        // and tracking URL callbacks do nothing here.
        addVideoEventListener(new AdVideoEventListener() {
            @Override
            public void onStart() {
                vpaidPlayer.sendVpaidEvent("AdVideoStart");
            }

            @Override
            public void onFirstQuartile() {
                vpaidPlayer.sendVpaidEvent("AdVideoFirstQuartile");
            }

            @Override
            public void onMidpoint() {
                vpaidPlayer.sendVpaidEvent("AdVideoMidpoint");
            }

            @Override
            public void onThirdQuartile() {
                vpaidPlayer.sendVpaidEvent("AdVideoThirdQuartile");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onMute() {

            }

            @Override
            public void onUnmute() {

            }

            @Override
            public void onTrackingUrls(List<String> queueVideoUrls) {

            }
        });
        // Any exception while setting the path or loading the page is logged and not rethrown.
        try {
            String videoUrl = getVideoUrl((VideoAdItem) adData.getItem(AdField.VIDEO));
            vpaidPlayer.setVideoPath(videoUrl);
            vpaidPlayer.loadPage();
        } catch (Exception e) {
            Logger4.logException(e);
        }
    }

    @Override
    public View getContainerView() {
        // Returns the web view, which stays null until createTouchableView runs.
        return webView;
    }

    @Override
    public void release() {
        // The player is released before the base class, and any Throwable from either one is
        // logged.
        try {
            if (vpaidPlayer != null) {
                vpaidPlayer.release();
            }
            super.release();
        }catch (Throwable e){
            Logger4.logException(e);
        }
    }

    @Override
    protected boolean handleError(PlayerBackend eventType, final JSONObject object) {
        // The finish and the error report run later on the main handler, while the base result is
        // returned at once. With no handler, neither of them runs.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onVideoFinished();
                        if (tracker != null) {
                            tracker.reportAdError(object.toString());
                        }
                    } catch (Exception e) {
                        Logger4.logException(e);
                    }
                }
            });
        }
        return super.handleError(eventType, object);
    }

    @Override
    protected String buildTrackingKey(final ViewType viewType, final AdData2 data) {
        // An existing adKey is reused; otherwise the base class builds the key.
        return adKey == null ? super.buildTrackingKey(viewType, data) : adKey;
    }

    @Override
    public void onAdClick() {
        super.onAdClick();
        if (vpaidPlayer != null) {
            // The event is sent after the base click handling.
            vpaidPlayer.sendVpaidEvent("AdClickThru");
        }
    }

    @Override
    protected void reportMetric(final String url) {
        super.reportMetric(url);
        if (vpaidPlayer != null) {
            // The event is sent for each reported metric URL, after the base report.
            vpaidPlayer.sendVpaidEvent("AdImpression");
        }
    }
    
    @Override
    protected void onShown() {
        super.onShown();
        if (vpaidPlayer != null) {
            // Showing and hiding both send the same AdInteraction event.
            vpaidPlayer.sendVpaidEvent("AdInteraction");
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        if (vpaidPlayer != null) {
            vpaidPlayer.sendVpaidEvent("AdInteraction");
        }
    }

}
