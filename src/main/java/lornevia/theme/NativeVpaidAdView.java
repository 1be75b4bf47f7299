/*
 * Plays a VPAID ad inside a web view, built on the NativeVideoView flow. The constructor reads the
 * VPAID page URL, video URL, duration and ad parameters from adData. createVideoView builds the
 * container and web view, and attachView then wires a VpaidWebPlayer to them, makes it the
 * policy's player and loads the page. Clicks, impressions, visibility changes and video quartiles
 * are forwarded to the page as VPAID events, and errors show the cover and go to the tracker.
 */
package lornevia.theme;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.CEWebView;
import com.torrobex.sdk.CEAdSize;

import org.json.JSONObject;

import java.util.List;

public class NativeVpaidAdView extends NativeVideoView {

    private WebView webView = null;
    private WebViewHelper vpaidContainer = null;
    /**
     * Package-visible and null until attachView runs, which is why the event overrides below check
     * it before sending.
     */
    VpaidWebPlayer vpaidPlayer = null;

    private String videoUrl = null;
    private int videoDuration = 0;

    private String vpaidUrl;
    private String adParameters;


    @Override
    protected View createVideoView() {
        return initRotator();
    }

    NativeVpaidAdView(Context context, ViewType type, AdData2 data, AdEventSink sink) {
        super(context, type, data, sink);

        // Each step depends on the one before it: the video fields are read only when a VPAID item
        // exists, and the ad parameters only when a video item also exists. Otherwise the fields
        // keep their defaults, which are null URLs and a duration of 0.
        RemoteFileAdItem vpaidItem = (RemoteFileAdItem)adData.getItem(AdField.VPAID);
        if(vpaidItem != null) {

            // The storage base URL and the file name are joined directly, with no separator added
            // between them.
            vpaidUrl = SdkStorage.getInstance(this.context).getBaseUrl() + vpaidItem.getFileName();

            VideoAdItem videoAdItem = (VideoAdItem)adData.getItem(AdField.VIDEO);
            if(videoAdItem != null) {
                videoDuration = videoAdItem.getDuration2();
                videoUrl = videoAdItem.getFileName();

                TextFileAdItem adParamItem = (TextFileAdItem)adData.getItem(AdField.AD_PARAM);
                if(adParamItem != null) {
                    adParameters = adParamItem.getText();
                }
            }
        }
    }

    @Override
    protected void initPolicy(Context context) {
        policy = new VideoPlayer(this.context);
    }

    @Override
    protected String buildVideoUrl(VideoAdItem videoAdItem) {
        // Returns the URL captured in the constructor whatever item is passed, so it is null when
        // no VPAID or video item was present.
        return videoUrl;
    }

    @Override
    public void attachView(ViewableRelativeLayout rv) {
        super.attachView(rv);

        // init receives webView and vpaidContainer, which initRotator assigns when the video view is
        // created.
        vpaidPlayer = new VpaidWebPlayer(mainHandler);
        vpaidPlayer.init(context, vpaidUrl, adParameters, webView, vpaidContainer, adData.getSettings());
        // The stored duration is divided by 1000f, so 15000 becomes 15.0, and it stays 0 when no
        // video item was found.
        vpaidPlayer.updateDuration(videoDuration / 1000f);
        vpaidPlayer.layout(context, createCenteredParams());

        vpaidPlayer.setEndListener(new OnVideoEndListener() {
            @Override
            public void onVideoEnd() {
                showCover();
            }
        });

        policy.setPlayer(vpaidPlayer);

        // Only start and the three quartiles are forwarded to the page, and the remaining
        // callbacks are empty, so the page gets no event for them.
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
            public void onTrackingUrls(List<String> urls) {

            }
        });

        // Both calls share one try, so a failure in either is logged and attachView still returns
        // normally, and if setVideoPath throws, loadPage is skipped.
        try {
            vpaidPlayer.setVideoPath(buildVideoUrl((VideoAdItem)adData.getItem(AdField.VIDEO)));
            vpaidPlayer.loadPage();
        } catch (Exception e) {
            Logger4.error(e);
        }



    }

    /**
     * Builds a RelativeLayout sized adWidth by adHeight that carries anchorViewId and holds a
     * CEWebView with centred params. It also creates the new WebViewHelper that attachView later
     * passes to the player.
     */
    protected RelativeLayout initRotator() {


        RelativeLayout vpaidRotator = new RelativeLayout(context);
        vpaidRotator.setLayoutParams(getVideoLayoutParams());
        vpaidRotator.setId(anchorViewId);

        vpaidContainer = new WebViewHelper();
        webView = new CEWebView(context, false, false);
        webView.setLayoutParams(createCenteredParams());

        vpaidRotator.addView(webView);

        return vpaidRotator;
    }

    protected RelativeLayout.LayoutParams getVideoLayoutParams() {
        // Sized directly to adWidth by adHeight, not by createCenteredParams.
        return new RelativeLayout.LayoutParams(adWidth, adHeight);
    }

    @Override
    public View getContainerView() {
        return webView;
    }

    @Override
    public void release() {
        // The player is released before the base, and any Throwable from either is logged and
        // swallowed, so a throw from the player skips super.release.
        try {
            if (vpaidPlayer != null) {
                vpaidPlayer.release();
            }
            super.release();
        } catch (Throwable t) {
            Logger4.error(t);
        }
    }


    @Override
    protected boolean onVideoError(final PlayerBackend errorType, final JSONObject val) {
        // The cover and error report are posted to the main handler rather than run inline, and
        // with no handler they are skipped. super.onVideoError still runs at once, and its result
        // is returned.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showCover();
                        if (tracker != null) {
                            tracker.reportAdError(val.toString());
                        }
                    } catch (Exception e) {
                        Logger4.error(e);
                    }
                }
            });
        }
        return super.onVideoError(errorType, val);
    }

    @Override
    protected String buildTrackingKey(ViewType type, AdData2 data)
    {

        // A non-null adKey always takes precedence over the parent's default.
        return (adKey == null) ? super.buildTrackingKey(type, data) : adKey;
    }

    //////VPAID Events

    @Override
    public void onAdClick() {
        super.onAdClick();
        // Before attachView no VPAID player exists, so the event is skipped.
        if (vpaidPlayer != null) {
            vpaidPlayer.sendVpaidEvent("AdClickThru");
        }
    }

    @Override
    protected void reportMetric(String adid) {
        // The base metric report runs first, and the impression reaches the page only after
        // attachView has created the player.
        super.reportMetric(adid);
        if (vpaidPlayer != null) {
            vpaidPlayer.sendVpaidEvent("AdImpression");
        }
    }

    @Override
    protected void onShown() {
        // Showing and hiding both send the same AdInteraction event, so the event alone does not
        // tell the page which one happened.
        super.onShown();
        if (vpaidPlayer != null) {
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

    @Override
    public void applySize(CEAdSize csize) {
        super.applySize(csize);
        // attachView sizes the view before initRotator creates the web view, which then takes
        // the centred size itself.
        if (webView != null) {
            webView.setLayoutParams(createCenteredParams());
        }
    }
}
