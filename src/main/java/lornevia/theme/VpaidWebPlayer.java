/*
 * Plays a VPAID ad inside a WebView as a PlayerBackend. The init method wires up the WebView and
 * exposes this object to page script as "cesdk". The loadPage method opens a local HTML file with
 * its settings in the URL fragment, and the page reports back through the @JavascriptInterface
 * methods. Player commands become JavaScript calls on the page's i2wAPI object, and evaluateJs
 * posts each one to the handler. The expected order is init, setVideoPath, loadPage, then
 * prepareAsync and play. The prepared callback fires only after the page has reported onPrepared
 * and prepareAsync has been called, in either order. After release or a page error, isDestroyed is
 * true and most methods do nothing.
 */
package lornevia.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class VpaidWebPlayer implements PlayerBackend {
    /**
     * This thread runs all WebView work and listener callbacks. It is set to null once the WebView
     * reports it has been destroyed after release.
     */
    Handler handler = null;
    WebView webView = null;
    WebViewHelper settingsApplier = null;
    /**
     * Duration and progress are kept in milliseconds, converted from the seconds the page reports.
     */
    private int durationMs = 0;
    private int progressMs = 0;
    /**
     * The page's onPrepared call sets prepared. The started flag records a play request, even one
     * made before the page is prepared, so the page can read it through isStarted.
     */
    boolean prepared = false;
    boolean playing = false;
    boolean started = false;
    boolean errored = false;
    boolean released = false;
    /**
     * Starts as muted. The value is passed to the page as silentstart and sent again once the page
     * is prepared.
     */
    boolean muted = true;
    /**
     * These two flags let onPrepared and prepareAsync arrive in either order. Whichever arrives
     * second delivers the prepared callback.
     */
    boolean prepareRequested = false;
    boolean preparePending = false;

    String pageUrl = null;
    private String htmlPath = null;
    private String videoPath = null;
    private String adParametersPath = null;
    /**
     * Filled in init with &key=fileName pairs that are added to the end of the page URL. Each call
     * to init appends more pairs.
     */
    private String extraParams = "";

    OnErrorListener errorListener = null;
    OnCompleteListener completeListener = null;
    OnPreparedListener preparedListener = null;
    OnVideoEndListener endListener = null;

    /**
     * Holds VPAID events sent before the page is prepared. They are flushed in order when the page
     * reports onPlaying.
     */
    List<String> pendingEvents = null;

    public VpaidWebPlayer(Handler handler) {
        this.handler = handler;
        pendingEvents = new ArrayList<String>();
    }

    public void setEndListener(OnVideoEndListener endListener) {
        this.endListener = endListener;
    }

    public void init(Context context, String htmlPath, String adParametersPath, WebView webView, WebViewHelper settingsApplier, AdItemMap adItems) {
        this.webView = webView;
        this.settingsApplier = settingsApplier;
        this.htmlPath = htmlPath;
        this.adParametersPath = adParametersPath;

        // Every remote file key except the VPAID one adds its file name to the URL as an extra
        // parameter.
        if(adItems != null) {
            for(String key: adItems.getRemoteFileKeys()) {
                if(!key.equals(AdField.VPAID.toString())) {
                    Asset ad = (Asset) adItems.get(key);
                    extraParams += "&" + key + "=" + ((RemoteFileAdItem) ad).getFileName();
                }
            }
        }

        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT < 21) {
            this.webView.setVisibility(View.VISIBLE);
        }

        // Remote WebView debugging is enabled only in debug mode, only for a debuggable app, and
        // only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            if (AppSettings.debugMode) {
                if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

            this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        // Exposes the @JavascriptInterface methods to page script as cesdk; the onPageFinished
        // script uses this to call isStarted.
        this.webView.addJavascriptInterface(this, "cesdk");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                if(AppSettings.debugMode) {
                    Logger4.debug("onPageFinished " + VpaidWebPlayer.this.released + " " + VpaidWebPlayer.this.errored
                            + " " + (VpaidWebPlayer.this.handler == null) + " " + VpaidWebPlayer.this.started);
                }

                if(isDestroyed()) {return;}

                // Only the page opened by loadPage gets here. If play was requested before that
                // page finished loading, playback starts at once.
                if (url.startsWith(pageUrl)) {
                    evaluateJs("var i2wAPI = getI2WAPI();"+ "if(i2wAPI !== undefined) {" +
                            "   if(cesdk.isStarted()) {" +
                            "       i2wAPI.play();" +
                            "   }"+ "}");
                }
            }
        });

        if(AppSettings.debugMode) {
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Logger4.debug("onConsoleMessage: [" + consoleMessage.lineNumber() + "] [" + consoleMessage.message() + "]");
                    return super.onConsoleMessage(consoleMessage);
                }
            });
        }

        this.settingsApplier.configureWebSettings(this.webView.getSettings());
        this.settingsApplier.configureFileAccess(this.webView.getSettings());
    }

    public void layout(Context context, RelativeLayout.LayoutParams params) {
        if(isDestroyed()) {return;}
        if(this.webView == null) {
            return;
        }
        webView.setLayoutParams(params);
        webView.setPadding(0, 0, 0, 0);
        // The initial scale is the display width as a percentage of the layout width. A 1080-pixel
        // display and a 540-pixel ad give 200.
        webView.setInitialScale(computeInitialScale(context, params.width));
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
    }

    /**
     * Teardown runs on the handler thread. The released flag is checked again there because
     * several release calls can be posted before the first one runs. The webView and handler
     * fields become null only when destroyWebView reports that it has finished.
     */
    public void release() {
        if(released) {return;}

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (released) {
                        return;
                    }

                    released = true;
                    prepared = false;
                    playing = false;
                    started = false;
                    prepareRequested = false;
                    pendingEvents.clear();

                    if (VpaidWebPlayer.this.webView != null) {
                        // The client is removed before the page is blanked, so loading about:blank
                        // does not reach onPageFinished.
                        VpaidWebPlayer.this.webView.setWebViewClient(null);
                        VpaidWebPlayer.this.webView.loadUrl("about:blank");

                        try {
                            settingsApplier.destroyWebView(handler, VpaidWebPlayer.this.webView, new WebViewDestroyListener() {
                                @Override
                                public void onDestroyed() {
                                    webView = null;
                                    handler = null;
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                    VpaidWebPlayer.this.errorListener = null;
                    VpaidWebPlayer.this.completeListener = null;
                    VpaidWebPlayer.this.preparedListener = null;
                    VpaidWebPlayer.this.endListener = null;
                } catch (Throwable t) {
                Logger4.error(t);
                }
            }
        });
    }

    /**
     * Records the start request even when the page is not prepared, so onPageFinished can begin
     * playback later. prepareAsync also calls this method.
     */
    @Override
    public void play() {
        if(isDestroyed()) {return;}
        if(AppSettings.debugMode) {
            Logger4.debug("start");
        }
        started = true;

        if (prepared) {
            evaluateJs("if(i2wAPI !== undefined) {i2wAPI.play();}");
        }
    }

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public void stop() {
        pausePlayback();
    }

    /**
     * Clears started so a later page load will not start playing. The page is told to pause only
     * once it is prepared.
     */
    private void pausePlayback() {
        if(isDestroyed()) {return;}
        started = false;
        playing = false;
        if (prepared) {
            evaluateJs("if(i2wAPI !== undefined) {i2wAPI.pause();}");
        }
    }

    /**
     * Does nothing until the page is prepared. It notifies the end listener, then seeks back to 0.
     */
    @Override
    public void rewind() {
        if(isDestroyed()) {return;}
        if(!prepared) {return;}
        if(endListener != null) {
            endListener.onVideoEnd();
        }
        seekTo(0);
    }

    /**
     * Skipped when the target equals the last progress the page reported. Before any progress
     * report, progressMs is 0, so seekTo(0) sends nothing.
     */
    @Override
    public void seekTo(int ms) {
        if(isDestroyed()) {return;}
        if (progressMs != ms) {
            evaluateJs("if(i2wAPI !== undefined) {i2wAPI.seek(" + ms + ");}");
        }
    }

    @Override
    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /**
     * If onPrepared already arrived, preparePending is set and the prepared callback is posted
     * here. Otherwise prepareRequested lets onPrepared deliver it. This method also calls play, so
     * preparing also requests playback.
     */
    @Override
    public void prepareAsync() {
        if(AppSettings.debugMode) {
            Logger4.debug("prepareAsync " + preparePending);
        }

        if(isDestroyed()) {return;}
        prepareRequested = true;
        play();
        if(preparePending) {
            preparePending = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(isDestroyed()) {return;}
                        if (prepared && preparedListener != null) {
                            preparedListener.onPrepared(VpaidWebPlayer.this);
                        }
                    } catch (Exception e) {
                        Logger4.error(e);
                    }
                }
            });
        }
    }

    /**
     * Settings follow the # in the file URL, so the page reads them from the fragment. The
     * silentstart value is the current mute state, and os_type is fixed at 0. Requires init first;
     * a path that has not been set is written as the text null.
     */
    public void loadPage() {
        if(isDestroyed()) {return;}

        pageUrl = "file://" + htmlPath +
                "#video_path=" + videoPath +
                "&ad_parameters_path=" + adParametersPath +
                "&silentstart=" + muted +
                "&os_type=0" +
                "&vpaid_script_version=" +DeviceInfo5.getVpaidVersion()+ "" +
                "&sdk_version=" + DeviceInfo5.getSdkVersion() + extraParams;

        if(AppSettings.debugMode) {
            Logger4.debug(pageUrl);
        }
        webView.loadUrl(pageUrl);
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder sh) {
    }

    @Override
    public void setFileDescriptor(FileDescriptor fd) {
    }

    /**
     * Only the left channel decides muting: 0 means muted and any other value means unmuted. A
     * change is sent to the page only once it is prepared; before that, onPrepared sends the
     * stored value.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if(isDestroyed()) {return;}
        boolean isMuted = leftVolume == 0;
        if (isMuted != muted) {
            muted = isMuted;
            if (prepared) {
                evaluateJs("if(i2wAPI !== undefined) {i2wAPI.setMute(" + muted + ");}");
            }
        }
    }

    @Override
    public void setAutoStart(boolean auto) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * The page calls this on a WebView thread, so the state change is posted to the handler. The
     * stored mute state is sent to the page first. If prepareAsync has not been called yet,
     * preparePending leaves the listener call to prepareAsync.
     */
    @JavascriptInterface
    public void onPrepared() {
        if(AppSettings.debugMode) {
            Logger4.debug("onPrepared "+ prepareRequested);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDestroyed()) {
                        return;
                    }

                    prepared = true;
                    evaluateJs("if(i2wAPI !== undefined) {i2wAPI.setMute(" + muted + ");}");

                    if (!prepareRequested) {
                        preparePending = true;
                        return;
                    }

                    if (preparedListener != null) {
                        preparedListener.onPrepared(VpaidWebPlayer.this);
                    }
                } catch (Exception e) {
                    Logger4.error(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void onComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDestroyed()) {
                        return;
                    }

                    if (completeListener != null) {
                        completeListener.onComplete(VpaidWebPlayer.this);
                    }
                } catch (Exception e) {
                    Logger4.error(e);
                }
            }
        });
    }

    /**
     * Sets errored before parsing, so the player counts as destroyed even if data is not a valid
     * JSON object. A parse failure is only logged.
     */
    @JavascriptInterface
    public void onError(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDestroyed()) {
                        return;
                    }

                    errored = true;
                    if (errorListener != null) {
                        errorListener.onError(VpaidWebPlayer.this, new JSONObject(data));
                    }
                } catch (Exception e) {
                    Logger4.error(e);
                }
            }
        });
    }

    /**
     * The page reports seconds: 1.5 becomes 1500 ms, with any fraction of a millisecond dropped.
     */
    @JavascriptInterface
    public void onProgressChange(float time) {
        if(isDestroyed()) {return;}
        progressMs = (int) (time * 1000);
    }

    @JavascriptInterface
    public void updateDuration(float duration) {
        if(isDestroyed()) {return;}
        durationMs = (int) (duration * 1000);
    }

    /**
     * Sets playing at once on the bridge thread, then flushes queued events on the handler thread.
     * Each event goes back through sendVpaidEvent, which queues it again if the page is still not
     * prepared.
     */
    @JavascriptInterface
    public void onPlaying() {
        if(AppSettings.debugMode) {
            Logger4.debug("onPlaying");
        }
        if(isDestroyed()) {return;}
        playing = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDestroyed()) {
                        return;
                    }

                    int pendingSize = pendingEvents.size();
                    if(pendingSize > 0) {
                        for(String item : pendingEvents) {
                            sendVpaidEvent(item);
                        }
                        pendingEvents.clear();
                    }
                } catch (Exception e) {
                    Logger4.error(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void onPaused() {
        if(isDestroyed()) {return;}
        playing = false;
    }

    /**
     * Read by the onPageFinished script; returns false once the player is destroyed.
     */
    @JavascriptInterface
    public boolean isStarted() {
        if(isDestroyed()) {return false;}
        return started;
    }

    /**
     * Messages of 2000 characters or more are split at each newline, and any line longer than 2000
     * characters is cut into 2000-character pieces. For example, a single line of 4500 characters
     * is logged as 2000, 2000 and 500 characters.
     */
    @JavascriptInterface
    public void log(String message) {
        if(AppSettings.debugMode) {
            int max = 2000;
            if(message.length() < max) {
                Logger4.debug(message);
            } else {
                // split long messages at line breaks into chunks of at most max characters
                int len = message.length();
                int offset = 0;
                while (offset < len) {
                    int newline = message.indexOf('\n', offset);
                    newline = newline != -1 ? newline : len;
                    do {
                        int limit = Math.min(newline, offset + max);
                        Logger4.debug(message.substring(offset, limit));
                        offset = limit;
                    } while (offset < newline);
                    // Steps past the newline that ended this line, so newlines are never logged.
                    offset++;
                }
            }
        }
    }

    @Override
    public int getDuration() {
        return durationMs;
    }

    @Override
    public int getProgress() {
        return progressMs;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public void setDisplayMode(int DisplayMode) {
        return;
    }


    /**
     * Once the page is prepared, events go straight to i2wAPI.onVPAIDEvent; before that, they are
     * queued in pendingEvents. The event text is placed inside single quotes in the script.
     */
    public void sendVpaidEvent(final String event) {
        if(isDestroyed()) {return;}
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDestroyed()) {
                        return;
                    }

                    if (prepared) {
                        evaluateJs("if(i2wAPI !== undefined) {i2wAPI.onVPAIDEvent('" + event + "');}");
                    } else {
                        pendingEvents.add(event);
                    }
                } catch (Exception e) {
                    Logger4.error(e);
                }

            }
        });
    }

    /**
     * Uses the default display's width in pixels. intValue drops any fraction, so a 1000-pixel
     * display and a 720-pixel ad give 138.
     */
    private int computeInitialScale(Context context, int contentWidth) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        double deviceWidth = new Double(display.getWidth());
        double vpaidWidth = new Double(contentWidth);

        Double ret = (deviceWidth / vpaidWidth) * 100;

        return ret.intValue();
    }

    /**
     * Runs script by loading a javascript: URL on the handler thread. isDestroyed is checked when
     * the task runs, so scripts queued before a release or an error are dropped.
     */
    final void evaluateJs(final String code) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDestroyed()) {
                        return;
                    }

                    String url = "javascript:" + code;

                    if (AppSettings.debugMode) {
                        Logger4.debug(url);
                    }

                    webView.loadUrl(url);
                } catch (Throwable t) {
                    Logger4.error(t);
                }
            }
        });
    }

    /**
     * True after release or after a page-reported error; neither flag is ever reset.
     */
    public final boolean isDestroyed() {
        return (released || errored);
    }
}
