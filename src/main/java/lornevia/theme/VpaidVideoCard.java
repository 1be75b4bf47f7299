/*
 * Plays a video ad through a VPAID creative hosted in a web view, on top of the base video card.
 * The constructor resolves the creative's local path, the video duration and file, and the
 * ad-parameter file, each only if the field before it exists. createTouchableView builds the web
 * view and a VpaidWebPlayer and covers them with a touch overlay; bindViewableView then forwards
 * quartile events to the player and loads the page. Clicks, impressions, showing and hiding,
 * errors and release are relayed to the player or the tracker as well.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.CEWebView;

import org.json.JSONObject;

import java.util.List;

public class VpaidVideoCard extends NoEngageButtonEndCard {

    private WebView webView = null;
    private WebViewHelper vpaidHandler = null;

    VpaidWebPlayer player = null;
    /**
     * Video file name; it stays null when no VPAID or VIDEO field exists, and getVideoUrl returns
     * it as is.
     */
    private String videoUrl = null;
    private String vpaidUrl;
    private int videoDurationMillis = 0;
    private String adParams;

    public VpaidVideoCard(Context context, ViewType viewType, AdData2 adData, AdEventSink eventSink) {
        super(context, viewType, adData, eventSink);
        RemoteFileAdItem vpaid = (RemoteFileAdItem) this.adData.getField(AdField.VPAID);
        if (vpaid != null) {
            // Local path: the storage base path followed by the creative's file name.
            this.vpaidUrl = SdkStorage.getInstance(this.context).getBasePath() + vpaid.getFileName();
            VideoAdItem video = (VideoAdItem) this.adData.getField(AdField.VIDEO);
            if (video != null) {
                this.videoDurationMillis = video.getDuration2();
                this.videoUrl = video.getFileName();
                // Ad parameters are read only when both VPAID and VIDEO are present.
                TextFileAdItem adParams = (TextFileAdItem) this.adData.getField(AdField.AD_PARAM);
                if (adParams != null) {
                    this.adParams = adParams.getFileName();
                }
            }
        }
    }

    @Override
    protected void initPolicy(Context context) {
        policy = new VideoPlayer(this.context);
    }

    @Override
    protected String getVideoUrl(VideoAdItem video) {
        return videoUrl;
    }

    @Override
    protected View createTouchableView(int viewWidth, int viewHeight) {

        //create the webView
        vpaidHandler = new WebViewHelper();
        webView = new CEWebView(context, false, false);
        webView.setId(200);

        //create VpaidWebPlayer and pass settings
        player = new VpaidWebPlayer(mainHandler);
        player.init(context, vpaidUrl, adParams, webView, vpaidHandler, adData.getSettings());

        // The player takes seconds, so 15000 ms becomes 15.0.
        player.updateDuration(videoDurationMillis / 1000f);

        player.layout(context, this.createVideoLayoutParams());

        // The player's end signal ends the card the same way a normal video end does.
        player.setEndListener(new OnVideoEndListener() {
            @Override
            public void onVideoEnd() {
                VpaidVideoCard.this.onVideoFinished();
            }
        });

        policy.setPlayer(player);

        // wrap the web view with an overlay that takes the touches
        RelativeLayout playerContainer = new RelativeLayout(context);
        playerContainer.setLayoutParams(this.createVideoLayoutParams());
        // The web view sits at index 0 and the transparent overlay is added after it, so the
        // overlay receives touches and hands them to the card's listener.
        playerContainer.addView(this.webView, 0);
        View ro = new View(context);
        ro.setLayoutParams(this.createVideoLayoutParams());
        ro.setOnTouchListener(this.createTouchListener());
        playerContainer.addView(ro);
        playerContainer.setId(anchorViewId);


        return playerContainer;

    }

    @Override
    public void bindViewableView(ViewableRelativeLayout contentView) {
        super.bindViewableView(contentView);

        // forward video progress events to the VPAID player
        this.addVideoEventListener(new AdVideoEventListener() {
            @Override
            public void onStart() {
                player.sendVpaidEvent("AdVideoStart");
            }

            @Override
            public void onFirstQuartile() {
                player.sendVpaidEvent("AdVideoFirstQuartile");
            }

            @Override
            public void onMidpoint() {
                player.sendVpaidEvent("AdVideoMidpoint");
            }

            @Override
            public void onThirdQuartile() {
                player.sendVpaidEvent("AdVideoThirdQuartile");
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
            public void onTrackingUrls(List<String> list) {
            }

        });

        try {
            // The path is set and the page loaded after the listener is attached; a failure is
            // logged and the card stays bound.
            player.setVideoPath(this.getVideoUrl((VideoAdItem) this.adData.getField(AdField.VIDEO)));
            player.loadPage();
        } catch (Exception e) {
            Logger4.logError(e);
        }
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void release() {
        try {
            if (player != null) {
                // The player is released before the base card; any throwable, including one from
                // the player, is logged and skips the rest.
                player.release();
            }
            super.release();
        } catch (Throwable throwable) {
            Logger4.logError(throwable);
        }
    }


    @Override
    protected boolean handleError(PlayerBackend type, final JSONObject object) {
        if (mainHandler != null) {
            // Finishing and error reporting run later on the main thread while the base result
            // returns at once; without a handler, neither runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        VpaidVideoCard.this.onVideoFinished();
                        if (VpaidVideoCard.this.tracker != null) {
                            VpaidVideoCard.this.tracker.reportAdError(object.toString());
                        }
                    } catch (Exception ex) {
                        Logger4.logError(ex);
                    }

                }
            });
        }
        return super.handleError(type, object);
    }

    @Override
    protected String buildTrackingKey(ViewType viewType, AdData2 adData) {

        // A preset adKey takes precedence over the key the base class would build.
        if (adKey == null) {
            return super.buildTrackingKey(viewType, adData);
        } else {
            return adKey;
        }

    }

    @Override
    public void onAdClick() {
        super.onAdClick();
        if (player != null) {
            player.sendVpaidEvent("AdClickThru");
        }
    }

    @Override
    protected void reportMetric(String url) {
        super.reportMetric(url);
        if (player != null) {
            // Each metric report also sends AdImpression to the player.
            player.sendVpaidEvent("AdImpression");
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (player != null) {
            // Both showing and hiding send AdInteraction.
            player.sendVpaidEvent("AdInteraction");
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        if (player != null) {
            player.sendVpaidEvent("AdInteraction");
        }
    }
}
