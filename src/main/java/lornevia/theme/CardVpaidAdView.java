/*
 * Plays a VPAID ad card. The constructor resolves the VPAID page path, the video duration, the
 * video file name and optional ad parameters from the ad data. onLayoutReady then builds a web
 * view driven by a VpaidWebPlayer, installs that player into the VideoPlayer policy, stacks a
 * touch-capturing view above the web view and loads the page. Superclass hooks for click, shown,
 * hidden, metric, error and width change are passed to the player as VPAID event names or as
 * relayouts. adPlayer stays null until onLayoutReady runs, so each forwarding hook checks it
 * first.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.CEWebView;

import org.json.JSONObject;

import java.util.List;

public class CardVpaidAdView extends VideoAdView {
    private WebView webView = null;
    private WebViewHelper progressTracker = null;

    VpaidWebPlayer adPlayer = null;
    private String videoUrl2 = null;
    private int durationMs = 0;
    private String vpaidUrl;
    private String adParameters;

    public CardVpaidAdView(Context context, ViewType placement, AdData2 adData, AdEventSink sink) {
        super(context, placement, adData, sink);

        // Without a VPAID item the constructor returns early, and vpaidUrl, videoUrl2, durationMs
        // and adParameters keep their defaults, which are later passed to the player as they are.
        RemoteFileAdItem vpaidItem = (RemoteFileAdItem) this.adData.get(AdField.VPAID);
        if (vpaidItem == null) {
            return;
        }

        // The page path is the storage base path joined directly to the item's file name, with no
        // separator inserted here.
        vpaidUrl = SdkStorage.getInstance(this.context).getBasePath() + vpaidItem.getFileName();

        VideoAdItem videoItem = (VideoAdItem) this.adData.get(AdField.VIDEO);
        if (videoItem == null) {
            return;
        }

        durationMs = videoItem.getDuration2();

        videoUrl2 = videoItem.getFileName();
        TextFileAdItem paramItem = (TextFileAdItem) this.adData.get(AdField.AD_PARAM);
        if (paramItem != null) {
            adParameters = paramItem.getFileName();
        }
    }

    @Override
    protected void initPolicy(Context context) {
        // Replaces the policy with a VideoPlayer; onLayoutReady later gives it the VPAID player
        // through setPlayer.
        policy = new VideoPlayer(this.context);
    }

    @Override
    protected String buildVideoUrl(VideoAdItem videoItem) {
        // Ignores the item passed in and returns the file name cached by the constructor, which is
        // null if the VPAID or VIDEO item was missing.
        return videoUrl2;
    }

    @Override
    protected void onLayoutReady(RelativeLayout container) {
        super.onLayoutReady(container);

        progressTracker = new WebViewHelper();
        webView = new CEWebView(context, false, false);
        // Id 200 lets VideoAdView.wrapTextureView find this web view and attach the card's touch
        // listener to it.
        webView.setId(200);
        adPlayer = new VpaidWebPlayer(mainHandler);
        adPlayer.init(context, vpaidUrl, adParameters, webView, progressTracker, adData.getSettings());
        // Converts the stored milliseconds to seconds as a float, e.g. 15000 ms gives 15.0.
        adPlayer.updateDuration((float) durationMs / 1000.0F);

        adPlayer.layout(context, createVideoLayoutParams());
        adPlayer.setEndListener(new OnVideoEndListener() {
            public void onVideoEnd() {
                onPlaybackStopped();
            }
        });

        // Hands the VPAID player to the policy, so the policy drives playback through it.
        policy.setPlayer(adPlayer);

        if (videoContainer != null) {
            // Index 0 puts the web view beneath the existing children, and the plain touch view is
            // then inserted just above it so that touches reach createTouchListener.
            videoContainer.addView(webView, 0);

            View touchView = new View(context);
            touchView.setLayoutParams(createVideoLayoutParams());
            touchView.setOnTouchListener(createTouchListener());
            videoContainer.addView(touchView, videoContainer.indexOfChild(webView) + 1);
        }

        // Passes the start and quartile callbacks on as VPAID event names; complete, pause,
        // resume, mute, unmute and tracking URLs are not forwarded.
        addVideoEventListener(new AdVideoEventListener() {
            public void onStart() {
                adPlayer.sendVpaidEvent("AdVideoStart");
            }

            public void onFirstQuartile() {
                adPlayer.sendVpaidEvent("AdVideoFirstQuartile");
            }

            public void onMidpoint() {
                adPlayer.sendVpaidEvent("AdVideoMidpoint");
            }

            public void onThirdQuartile() {
                adPlayer.sendVpaidEvent("AdVideoThirdQuartile");
            }

            public void onComplete() {
            }

            public void onPause() {
            }

            public void onResume() {
            }

            public void onMute() {
            }

            public void onUnmute() {
            }

            public void onTrackingUrls(List<String> urls) {
            }
        });
        // The video path is set before the page loads, and any exception from either call is
        // logged and swallowed.
        try {
            adPlayer.setVideoPath(buildVideoUrl((VideoAdItem) adData.get(AdField.VIDEO)));
            adPlayer.loadPage();
        } catch (Exception e) {
            Logger4.log(e);
        }
    }

    @Override
    public boolean onResume() {
        return super.onResume();
    }

    @Override
    public View getContainerView() {
        return webView;
    }

    @Override
    public void release() {
        // The player is released before the superclass, and any Throwable from either one is
        // logged rather than rethrown.
        try {
            if (adPlayer != null) {
                adPlayer.release();
            }
            super.release();
        } catch (Throwable t) {
            Logger4.log(t);
        }
    }

    @Override
    protected boolean handleError(final PlayerBackend type, final JSONObject object) {
        // The stop and the error report are posted to the main handler's thread; if the handler is
        // null neither happens, but the superclass result is still returned.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    try {
                        onPlaybackStopped();
                        if (tracker != null) {
                            tracker.reportAdError(object.toString());
                        }
                    } catch (Exception e) {
                        Logger4.log(e);
                    }
                }
            });
        }

        return super.handleError(type, object);
    }

    @Override
    protected void onWidthMeasured(int w) {
        super.onWidthMeasured(w);

        // Lays the player out again with fresh params after the superclass has recorded the new
        // width; this is skipped before onLayoutReady.
        if (adPlayer != null) {
            adPlayer.layout(context, createVideoLayoutParams());
        }
    }

    @Override
    protected RelativeLayout.LayoutParams createVideoLayoutParams() {
        RelativeLayout.LayoutParams params = super.createVideoLayoutParams();
        // A zero top margin keeps the video flush with the card's top, whatever value the
        // superclass set.
        params.topMargin = 0;
        return params;
    }

    @Override
    protected String buildTrackingKey(ViewType placement, AdData2 adData) {
        // Reuses adKey once it is set and derives a key from the placement and data only while it
        // is null.
        return adKey == null ? super.buildTrackingKey(placement, adData) : adKey;
    }

    @Override
    public void onAdClick() {
        super.onAdClick();
        if (adPlayer != null) {
            adPlayer.sendVpaidEvent("AdClickThru");
        }
    }

    @Override
    protected void reportMetric(String type) {
        super.reportMetric(type);
        if (adPlayer != null) {
            // Every metric type sends AdImpression, whatever the type string is.
            adPlayer.sendVpaidEvent("AdImpression");
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (adPlayer != null) {
            // Being shown and being hidden both send the same AdInteraction event.
            adPlayer.sendVpaidEvent("AdInteraction");
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();

        if (adPlayer != null) {
            adPlayer.sendVpaidEvent("AdInteraction");
        }
    }
}
