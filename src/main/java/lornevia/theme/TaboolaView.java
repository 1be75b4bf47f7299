package lornevia.theme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VisibilityListener2 so the VisibilityTracker built in initialize can call onVisible
 * and onInvisible on this view.
 */
public class TaboolaView extends LinearLayout implements VisibilityListener2 {
    /**
     * Null until initWebView first runs, and null again after reset(); loadHtml and setHighlighted
     * use it without a check, so initWebView must have run before them.
     */
    WebView webView;
    private String publisher;
    private String mode;
    private String placement;
    private String pageType;
    private String pageUrl;
    private String pageId;
    private String framework;
    private String targetType;
    private String optionalWidgetStyle;
    private String mediatedVia;
    /**
     * When false, clicks are opened directly with openUrl and the event listener is never asked.
     */
    private boolean itemClickEnabled = true;
    private boolean scrollEnabled;
    private boolean autoResizeHeight;
    /**
     * Each map becomes one _taboola.push call in loadHtml; reset() replaces the list, load() keeps
     * it, so commands pile up across loads.
     */
    private ArrayList<Map<String, String>> commands;

    /**
     * One map reused for every load: its "device" value is updated in place, and since the same
     * object stays in the list, contains() keeps it from being added twice.
     */
    private Map<String, String> deviceCommand = new HashMap<>();

    WidgetPropertyListener taboolaEventListener;
    WidgetActionListener adLoadListener;
    StateListener stateListener;
    Handler handler;
    VisibilityTracker visibilityTracker = null;

    CustomTabsClient customTabsClient = null;
    private CustomTabsSession customTabsSession = null;
    private CustomTabsServiceConnection customTabsConnection = null;

    /**
     * Mirrors getVisibility() == VISIBLE; load() does nothing while this is false.
     */
    private boolean visible = false;
    private boolean highlighted = false;
    /**
     * Lets each load report at most one success or failure; loadHtml clears it, notifyAdResult and
     * onReceivedError set it.
     */
    boolean adResultSent = false;
    /**
     * Shared cap on the resized height in pixels; 0 means not yet known.
     */
    static int maxWidgetHeight = 0;
    /**
     * Set when a custom tab opens and cleared when the window is visible again, so no second tab
     * opens in between.
     */
    private boolean chromeTabOpened = false;
    private boolean usesActivityContext = false;
    private boolean customTabsSupported = false;
    /**
     * True only when initWebView picked a software layer (API 11 to 18); resizeToHeight may later
     * drop it.
     */
    private boolean softwareLayer = false;

    /**
     * Null means not yet detected; the first constructor fills it and later instances reuse it.
     */
    static Boolean debugMode = null;
    static MonitorClient widgetRegistry = null;
    private Messenger messenger;

    /**
     * Null means not fetched yet, "" means the fetch failed, and any other value is sent as the
     * device command.
     */
    static String advertisingId = null;
    /**
     * Random per instance; used as the key for every message sent to the monitor.
     */
    String widgetId = UUID.randomUUID().toString();

    /**
     * Built from the onRender itemsMap, mapping an item URL to its type string; null until a
     * render succeeds.
     */
    private HashMap<String, String> organicItems = null;
    private boolean clickOverridable = false;
    /**
     * Throttles the scroll listener so each burst of scroll events schedules only one pair of
     * delayed redraws.
     */
    boolean pendingScrollCheck = false;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    public TaboolaView(Context context) {
        this(context, null);
    }

    public TaboolaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Detection runs only once per process because debugMode is static.
        if (debugMode == null) {
            debugMode = DebugDetector.isDebuggable(context);

        }

        // In debug mode the view registers with the monitor, and the Messenger wraps a WeakHandler
        // for incoming replies.
        if (debugMode) {
            widgetRegistry = MonitorClient.getInstance(AppInfoProvider.getAppName(getContext()));
            messenger = new Messenger(new WeakHandler(this));
            widgetRegistry.bindMonitor(getContext());
            TaboolaLog.setMonitor(widgetRegistry);
        }

        // Popup handling and custom tabs need an Activity context; with any other context links
        // open in a browser with a new-task flag.
        usesActivityContext = getContext() instanceof Activity;
        customTabsSupported = CustomTabsSupport.isSupported(getContext());

        if (!usesActivityContext) {
            TaboolaLog.warning("TaboolaSDK", "Widget should be created using Activity context if possible");
        }

        updateMaxWidgetSize();

        // Starts the fetch early so ensureAdvertisingId is more likely to find a cached value
        // later.
        if (advertisingId == null) {
            AdvertisingIdUtil.updateCachedAdvertisingIdAsync(getContext());
        }

        setSaveEnabled(true);
        commands = new ArrayList<>();
        // Defaults go in first because the string setters ignore null and empty values, so an
        // attribute left unset keeps its default.
        resetDefaultValues();

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds2.TaboolaView, 0, 0);

        setPageType(a.getString(StyleableIds2.TaboolaView_pageType));
        setTargetType(a.getString(StyleableIds2.TaboolaView_targetType));
        setPageUrl(a.getString(StyleableIds2.TaboolaView_pageUrl));
        setAutoResizeHeight(a.getBoolean(StyleableIds2.TaboolaView_autoResizeHeight, autoResizeHeight));
        setScrollEnabled(a.getBoolean(StyleableIds2.TaboolaView_scrollEnabled, scrollEnabled));
        setItemClickEnabled(a.getBoolean(StyleableIds2.TaboolaView_itemClickEnabled, itemClickEnabled));

        // Each attribute is read under two names; the second group runs later and wins. For
        // example, if page_type is absent, getString returns null, setPageType ignores it and
        // pageType keeps the earlier value; the boolean reads pass the current value as the
        // default for the same reason.
        setMode(a.getString(StyleableIds2.TaboolaView_mode));
        setPublisher(a.getString(StyleableIds2.TaboolaView_publisher));
        setPlacement(a.getString(StyleableIds2.TaboolaView_placement));
        setPageType(a.getString(StyleableIds2.TaboolaView_page_type));
        setTargetType(a.getString(StyleableIds2.TaboolaView_target_type));
        setPageUrl(a.getString(StyleableIds2.TaboolaView_url));
        setAutoResizeHeight(a.getBoolean(StyleableIds2.TaboolaView_auto_resize_height, autoResizeHeight));
        setScrollEnabled(a.getBoolean(StyleableIds2.TaboolaView_scroll_enabled, scrollEnabled));
        setItemClickEnabled(a.getBoolean(StyleableIds2.TaboolaView_item_click_enabled, itemClickEnabled));

        // The TypedArray has to be released once all attributes are read.
        a.recycle();

        // Sent only after the attributes are read, so the monitor gets the placement from XML.
        if (debugMode) {
            widgetRegistry.sendWidgetRequest(widgetId, placement, messenger);
        }

        setGravity(Gravity.CENTER);
        initialize();
    }

    private void initialize() {
        // Lets the layout run its own draw pass, which a plain LinearLayout skips by default.
        setWillNotDraw(false);
        visible = getVisibility() == VISIBLE;
        visibilityTracker = new VisibilityTracker(this);
        visibilityTracker.setListener(this);
        visibilityTracker.start();
        framework = "mobile-sdk";
        // Either branch of setLogLevel sets DEBUG here, so logging starts at debug level.
        setLogLevel(Log.DEBUG);
        TaboolaLog.debug("TaboolaSDK", "init :: initialized basic components");
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Reads back the applied value after super so visible matches the real state.
        visible = getVisibility() == VISIBLE;
        TaboolaLog.debug("TaboolaSDK", "setVisibility :: visibility changed " + visibility);
    }

    public void setLogLevel(int logLevel) {
        // Debug mode forces DEBUG no matter what level is passed in.
        if (debugMode) {
            TaboolaLog.setLevel(Log.DEBUG);
        }else {
            TaboolaLog.setLevel(logLevel);
        }
    }

    /**
     * publisher and mode are left alone, so after reset() hasRequiredParams still sees the old
     * values; pageId ends up as "".
     */
    private void resetDefaultValues() {
        pageId = "auto";
        pageId = "";
        pageUrl = "";
        placement = "";
        pageType = "";
        targetType = "mix";
        optionalWidgetStyle = "";
        scrollEnabled = false;
        autoResizeHeight = true;

        TaboolaLog.debug("TaboolaSDK", "setDefValues :: initialize fields with default values");
    }

    @SuppressLint("AddJavascriptInterface")
    protected void initWebView() {
        if (webView == null) {
            webView = new WebView(getContext());

            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Transparent so the host's background shows around the rendered widget.
            webView.setBackgroundColor(Color.TRANSPARENT);

            webView.getSettings().setLoadsImagesAutomatically(true);

            webView.getSettings().setLoadWithOverviewMode(true);
            // The template relies on script to run the _taboola push commands, so JavaScript must
            // be on.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.setWebViewClient(getWebViewClient());
            webView.setWebChromeClient(getWebChromeClient());

            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Cached resources are used even when stale, and the network is used only on a cache
            // miss.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // API 19 and up get a hardware layer, API 11 to 18 a software layer that is flagged so
            // resizeToHeight can check it, and older levels get no call because setLayerType does
            // not exist there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                softwareLayer = true;
            }

            TaboolaLog.debug("TaboolaSDK", "initWebView :: initialized WebView");
        }

        // Runs on every load because scrollEnabled may have changed since the WebView was created.
        checkIfNeedScroll();
        CookieManager.getInstance().setAcceptCookie(true);

        // Without mode and publisher nothing is rendered; ensureAdvertisingId leads to loadHtml.
        if (hasRequiredParams()) {
            ensureAdvertisingId();
        }

        if (debugMode) {
            // The "htmlout" name must match the script that onPageFinished runs in debug mode.
            webView.addJavascriptInterface(new HtmlJsBridge(this), "htmlout");
            TaboolaLog.debug("TaboolaSDK", "added js interface for retrieving html content");
            sendTrackingInfo();
        }

    }

    /**
     * Every path leads to loadHtml: right away when the ID is known or cached, otherwise from the
     * async callback once the fetch succeeds or fails.
     */
    private void ensureAdvertisingId() {
        if (advertisingId == null) {
            String cachedVal = AdvertisingIdUtil.getCachedAdvertisingId(getContext());
            if (null != cachedVal) {
                advertisingId = cachedVal;
                // advertisingId is no longer null, so this second call goes to the load branches
                // and recurses no further.
                ensureAdvertisingId();
            } else {
                AdvertisingIdUtil.updateAdvertisingIdAsync(getContext(), new AdvertisingIdCallback() {
                    @Override
                    public void onSuccess(String value) {
                        advertisingId = value;
                        loadHtml();
                    }

                    @Override
                    public void onFailed() {
                        // An empty string marks failure, so later loads skip the fetch and
                        // getCommandsString adds no device command.
                        advertisingId = "";
                        loadHtml();
                    }
                });
            }
        } else if (advertisingId.isEmpty()) {
            loadHtml();
        } else if (!advertisingId.isEmpty()) {
            loadHtml();
        }
    }

    /**
     * String.format fills the template's placeholders by position, so the argument order must
     * match template.html; an empty template gives an empty page.
     */
    final void loadHtml() {
        String commands = getCommandsString();
        String mediatedVia = AppInfoProvider.getAppName(getContext(), this.mediatedVia, "Taboola Android SDK");
        String htmlData = String.format(getHtmlTemplateFileContent(), optionalWidgetStyle, commands, pageType,
                pageId, pageUrl, mode, placement, framework, targetType, mediatedVia, publisher);
        TaboolaLog.debug("TaboolaSDK", "initWebView :: loadDataWithBaseURL -> rendering html");
        TaboolaLog.debug("TaboolaSDK", "loadWebView html:\n" + htmlData);
        // Cleared before each load so this load can send its own result.
        adResultSent = false;
        // Relative references in the inline HTML resolve against this base URL.
        webView.loadDataWithBaseURL("https://cdn.taboola.com/mobile-sdk/init/", htmlData, "text/html", "utf-8", null);
        // load() detaches the WebView through resetWidget(false) before it gets here, so adding it
        // again does not find it already attached to a parent.
        addView(webView);
    }

    /**
     * Fills the static cap once: first from the persisted cached size, otherwise from an async
     * measurement whose callback sets it for every instance.
     */
    private void updateMaxWidgetSize() {
        TaboolaLog.debug("TaboolaSDK", "updateMaxWidgetSize :: called");

        if (maxWidgetHeight == 0) {
            int cachedSize = WidgetSizeProbe.getCachedMaxWidgetSize(getContext());

            if (cachedSize != 0){
                maxWidgetHeight = cachedSize;
            } else {
                WidgetSizeProbe.measureMaxWidgetSize(this, new SizeCallback() {
                    @Override
                    public void onSizeResolved(int size) {
                        maxWidgetHeight = size;
                    }
                });
            }
        }
    }

    /**
     * With scrolling off, the touch listener consumes only ACTION_MOVE, so the WebView never
     * scrolls its content while taps (down and up) still reach links; returning false lets every
     * event through.
     */
    private void checkIfNeedScroll() {
        if (scrollEnabled) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            webView.setVerticalScrollBarEnabled(true);

        } else {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });
            webView.setVerticalScrollBarEnabled(false);
        }

        TaboolaLog.debug("TaboolaSDK", "checkIfNeedScroll :: scroll enabled " + scrollEnabled);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The window turning visible again after a tab was opened counts as a return from the tab:
        // onLoaded fires once and the flag is cleared so another tab can open.
        if (chromeTabOpened && visibility == VISIBLE) {
            if (stateListener != null) {
                stateListener.onLoaded();
            }
            chromeTabOpened = false;
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        TaboolaLog.info("TaboolaSDK",
                "onLayout : changed? " + String.valueOf(changed) + " l:" + l + " t:" + t + " r:" + r + " b:" + b);

        // Every layout change adds a new one-shot pre-draw listener.
        if (changed) {
            addPreDrawListener();
        }
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // super receives null instead of the given state, so the saved state is not applied and
        // the view keeps its constructor values.
        super.onRestoreInstanceState(null);
        TaboolaLog.info("TaboolaSDK", "View onRestoreInstaceState");
    }

    /**
     * Only mode and publisher are required; every other parameter may stay at its default.
     */
    private boolean hasRequiredParams() {
        boolean hasRequiredParams = false;
        if (mode != null && !mode.equals("") && publisher != null && !publisher.equals("")) {
            hasRequiredParams = true;
        } else {
            TaboolaLog.warning("TaboolaSDK", "Required parameters were not set");
        }
        return hasRequiredParams;
    }

    /**
     * Turns a map into a script object literal with quoted values, for example {notify:'click'};
     * entries follow the map's iteration order, which a HashMap leaves unspecified.
     */
    private String commandToString(Map<String, String> cmd) {
        boolean first = true;
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> commandEntry : cmd.entrySet()) {
            if (!first)
                stringBuilder.append(",");
            else
                first = false;
            String key = commandEntry.getKey();
            String value = commandEntry.getValue();
            stringBuilder.append(key).append(":'").append(value).append("'");
        }

        TaboolaLog.verbose("TaboolaSDK", " commandToString   {" + stringBuilder.toString() + "}");

        return "{" + stringBuilder.toString() + "}";
    }

    /**
     * Builds one _taboola.push(...); statement per command, for example two commands give
     * "_taboola.push({a:'1'});_taboola.push({device:'x'});"; an empty list gives "".
     */
    private String getCommandsString() {
        if (advertisingId != null && !advertisingId.isEmpty()) {
            deviceCommand.put("device", advertisingId);
            // reset() makes a fresh list, so after a reset the device command is added again on
            // the next load.
            if (!commands.contains(deviceCommand)) {
                commands.add(deviceCommand);
                TaboolaLog.debug("TaboolaSDK", "AdvertisingId [" + advertisingId + "] added to commands");
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (Map<String, String> command : commands) {
            stringBuilder.append("_taboola.push(").append(commandToString(command)).append(");");
        }

        TaboolaLog.verbose("TaboolaSDK", "getCommandsString  " +stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Rounds dp times screen density; for example 250 dp at density 2.75 gives 687.5, rounded to
     * 688 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Both shouldOverrideUrlLoading variants pass to handleUrlLoading, which always returns true,
     * so the WebView never follows a link by itself after the first load.
     */
    protected WebViewClient getWebViewClient() {
        WebViewClient result = new WebViewClient() {
            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = "";
                // A missing request or URI turns into "", which handleUrlLoading treats as a
                // click.
                if (request != null && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }
                return handleUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrlLoading(url);
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Reports only the first failure of a load, through onPlacementChanged,
                // stateListener.onItemClicked and a broadcast carrying the description.
                if (!adResultSent) {
                    adResultSent = true;
                    if (adLoadListener != null) {
                        adLoadListener.onPlacementChanged(description);
                    }

                    if (stateListener != null) {
                        stateListener.onItemClicked(description);
                    }

                    postGlobalNotification("TABOOLA_DID_FAIL_AD", TaboolaView.this, description);
                }
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {

                // Passes the error's code, description and URL to the older overload so both API
                // levels share its reporting.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                if (!adResultSent) {
                    adResultSent = true;
                    if (adLoadListener != null) {
                        adLoadListener.onPlacementChanged(error.getDescription().toString());
                    }

                    if (stateListener != null) {
                        stateListener.onItemClicked(error.getDescription().toString());
                    }

                    postGlobalNotification("TABOOLA_DID_FAIL_AD", TaboolaView.this, error.getDescription().toString());
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                TaboolaLog.debug("TaboolaSDK", "onPageFinished");
                // Lets the visibility tracker know the page has finished loading.
                visibilityTracker.onPageLoaded();

                if (debugMode) {
                    // In debug mode, sends the rendered page's HTML to the htmlout interface added
                    // in initWebView.
                    webView.loadUrl("javascript:htmlout.processHTML(document.documentElement.outerHTML);");
                }
            }
        };

        TaboolaLog.debug("TaboolaSDK", "getWebViewClient :: initialized");

        return result;
    }

    protected WebChromeClient getWebChromeClient() {
        // Only logs the alert message and keeps the default alert behaviour.
        return new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                TaboolaLog.debug("TaboolaSDK", "onJsAlert :: " + message);
                return super.onJsAlert(view, url, message, result);
            }
        };
    }

    final boolean handleUrlLoading(String url) {
        // Without an Activity context the popup always opens externally; otherwise PopupHandler
        // gets the first try and openUrl is the fallback.
        if (url.contains("popup.taboola.com")) {
            if (!usesActivityContext) {
                openUrl(url);
                return true;
            }
            if (PopupHandler.handlePopup(getContext(), url)) {
                return true;
            }
            openUrl(url);
            return true;
        }

        Uri parts = Uri.parse(url);

        // the widget script reports its render result through tbla:// URLs
        if (parts.getScheme() != null && parts.getScheme().equals("tbla")) {
            // onRender carries success, itemsMap (a JSON array of one-key objects) and height in
            // dp.
            if (parts.getAuthority().equals("onRender")) {
                String isSuccess = parts.getQueryParameter("success");

                if (isSuccess != null && isSuccess.equals("true")) {
                    // Replaced on each successful render, so lookups use the newest items only.
                    organicItems = new HashMap<String, String>();
                    try {
                        String items = parts.getQueryParameter("itemsMap");
                        if (items != null) {
                            JSONArray itemsArray = new JSONArray(items);
                            for (int i = 0; i < itemsArray.length(); i++) {
                                JSONObject curObj = itemsArray.getJSONObject(i);
                                // Only the first key of each object is used; for example
                                // [{"u1":"organic"},{"u2":"other"}] maps u1 to organic and u2 to
                                // other.
                                String curKey = (String) (curObj.names().get(0));
                                organicItems.put(curKey, curObj.getString(curKey));
                            }
                        }
                    } catch (JSONException e) {
                        // Entries parsed before the bad element stay, the rest are dropped, and
                        // height handling goes on.
                        e.printStackTrace();
                    }

                    String height = parts.getQueryParameter("height");
                    if (height != null) {
                        // Stays -1 when parsing fails, so a bad or zero height reports no result
                        // and causes no resize.
                        int widgetHeight = -1;
                        try {
                            widgetHeight = dpToPx(Integer.parseInt(height));
                        } catch (Exception e) {
                            TaboolaLog.error("TaboolaSDK", "Unable to get widget height");
                        }

                        if (widgetHeight > 0) {
                            // On API 19 and below, a scroll listener and one redraw after 3
                            // seconds force the WebView to be drawn again.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                addScrollListener();
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        invalidateWebView();
                                    }
                                }, 3000);
                            }

                            // The success report goes out before resizeToHeight sends its resize
                            // notifications.
                            notifyAdResult(true);
                            resizeToHeight(widgetHeight);
                            TaboolaLog.debug("TaboolaSDK", "Ad loaded successfully. height:" + height);
                        }
                    }
                } else {
                    // A success value other than "true" counts as failure; success=true with no
                    // height reports nothing at all.
                    notifyAdResult(false);
                    TaboolaLog.debug("TaboolaSDK", "Failed to load ad");
                }
            }

        } else {
            // organic starts true, so a click whose type cannot be looked up counts as organic.
            boolean defaultClickAction = false;
            boolean organic = true;

            if (getTaboolaEventListener() != null) {
                // The type is looked up only for URLs with this prefix after a successful render,
                // using redir first and url as a fallback; for example redir=u1 with u1 mapped to
                // "organic" gives organic true, and any other stored type gives false.
                if (url.startsWith("https://trc.taboola.com") && organicItems != null) {
                    String orignalUrl = parts.getQueryParameter("redir");
                    if (orignalUrl == null) {
                        orignalUrl = parts.getQueryParameter("url");
                    }
                    String type = organicItems.get(orignalUrl);

                    organic = type != null && type.equals("organic");
                }

                // If the listener returns true the default open runs; if it returns false, organic
                // items stay unopened, while non-organic items are opened anyway as long as
                // clickOverridable is false.
                if (getItemClickEnabled()) {
                    if (!getTaboolaEventListener().shouldHandleClick(url, organic)) {

                        if (!clickOverridable) {
                            if (!organic) {
                                TaboolaLog.debug("TaboolaSDK", "onItemClick: Performing default click action even though click handler returned “false”." +
                                        "Can only override default click action for organic items");
                                defaultClickAction = true;
                            }
                        }
                    } else {
                        defaultClickAction = true;
                    }
                } else {
                    TaboolaLog.debug("TaboolaSDK", "not using click handler, item will open externally");
                    openUrl(url);
                }
            } else {
                defaultClickAction = true;
            }

            // onDismissed and the click broadcast fire for every click URL, whether or not it ends
            // up opened.
            if (stateListener != null) {
                stateListener.onDismissed();
            }

            postGlobalNotification("TABOOLA_ITEM_DID_CLICK", this, null);

            if (defaultClickAction) {
                openUrl(url);
            }
        }
        return true;
    }

    /**
     * The adResultSent check makes sure only the first success or failure of a load reaches the
     * listeners and the broadcast.
     */
    private void notifyAdResult(boolean success) {
        if (!adResultSent) {
            adResultSent = true;
            if (adLoadListener != null) {
                if (success) {
                    adLoadListener.onWidgetAttached(this);
                } else {
                    adLoadListener.onPlacementChanged("No ads sent");
                }
            }

            if (stateListener != null) {
                if (success) {
                    stateListener.onOpened();
                } else {
                    stateListener.onItemClicked("No ads sent");
                }
            }

            postGlobalNotification(success ? "TABOOLA_DID_RECEIVE_AD" : "TABOOLA_DID_FAIL_AD", this, null);
        }
    }

    /**
     * Does nothing unless autoResizeHeight is on; the height is capped at maxWidgetHeight, set on
     * the layout params, and then sent to the listener and as a broadcast.
     */
    private void resizeToHeight(int height) {
        if (autoResizeHeight) {
            if (height > maxWidgetHeight) {
                height = maxWidgetHeight;
                TaboolaLog.debug("TaboolaSDK", "Ad height exceeds max dimensions supported by the GPU. Using max available " + maxWidgetHeight + " px");
            }

            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = height;
            } else {
                // With no layout params yet, new ones are made with full width and the given
                // height.
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height);
            }

            // Setting the params causes a new layout pass, and onLayout then adds another pre-draw
            // listener.
            setLayoutParams(params);
            TaboolaLog.debug("TaboolaSDK", "resized widget height to " + height + " px");
            postGlobalNotification("TABOOLA_VIEW_RESIZED", this, height);

            if (getTaboolaEventListener() != null) {
                getTaboolaEventListener().onWidgetSizeChanged(this, height);
            }

            // If a software-layered bitmap this tall would exceed the drawing cache, the layer is
            // removed and the widget reloaded; the flag is cleared first, so the next render's
            // resize does not loop back here.
            if (softwareLayer) {
                if (exceedsDrawingCacheLimit(height)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        webView.setLayerType(View.LAYER_TYPE_NONE, null);
                        softwareLayer = false;
                        load();
                    }
                }
            }
        }
    }

    /**
     * Compares width × height × 4 bytes with the platform's scaled cache limit; for example 1080 ×
     * 3000 × 4 = 12,960,000 bytes.
     */
    private boolean exceedsDrawingCacheLimit(int height) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        long imageSize = (long) (dm.widthPixels * height * 4);
        long maxCacheSize = ViewConfiguration.get(getContext()).getScaledMaximumDrawingCacheSize();
        return imageSize > maxCacheSize;
    }

    /**
     * The widget travels inside a WidgetHolder; only resize (which needs a non-null Integer) and
     * fail (a String, which may be null) add a value, and other events ignore extra.
     */
    final void postGlobalNotification(String event, TaboolaView widget, Object extra) {
        Intent intent = new Intent("com.taboola.android.GLOBAL_NOTIFICATIONS_KEY");
        intent.putExtra("GLOBAL_NOTIFICATIONS_MESSAGES_KEY", event);

        WidgetHolder holder = new WidgetHolder();
        holder.setWidget(widget);
        intent.putExtra("GLOBAL_NOTIFICATIONS_WIDGET_KEY", holder);

        switch (event) {
            case "TABOOLA_VIEW_RESIZED":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", (int) extra);
                break;
            case "TABOOLA_DID_FAIL_AD":
                intent.putExtra("GLOBAL_NOTIFICATIONS_VALUE_KEY", (String) extra);
                break;
            default:
                break;
        }

        BroadcastSender.getInstance(getContext()).sendBroadcast(intent);
        TaboolaLog.debug("TaboolaSDK", "post global notification " + event);
    }

    /**
     * customTabsClient is set by the connection callback, which may come after the bind request,
     * so warmup is skipped while it is still null.
     */
    private void bindCustomTabsService() {
        try {
            customTabsConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    customTabsClient = client;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    customTabsClient = null;
                }
            };

            // Any exception while binding is logged and not rethrown, and links then open through
            // whatever client is held.
            CustomTabsClient.bindCustomTabsService(getContext(), "com.android.chrome", customTabsConnection);
        } catch (Exception e) {
            TaboolaLog.error("TaboolaSDK", "initComponent :: failed bind custom tab service : " + e.toString());
        }

        if (customTabsClient != null) {
            customTabsClient.warmup(0L);
        }
    }

    /**
     * Clears the client, session and connection together, so a session is rebuilt from the new
     * client after the next attach.
     */
    private void unbindCustomTabsService() {
        if (customTabsConnection != null) {
            try {
                getContext().unbindService(customTabsConnection);
            } catch (Exception e) {
                TaboolaLog.error("TaboolaSDK", "unbindCustomTabsService :: failed to unbind custom tab service : " + e.toString());
            }
            customTabsConnection = null;
            customTabsSession = null;
            customTabsClient = null;
        }
    }

    /**
     * Creates one session per client on demand; with no client the session is reset to null and
     * null is returned.
     */
    private CustomTabsSession getSession() {
        if (customTabsClient == null) {
            customTabsSession = null;
        } else if (customTabsSession == null) {
            customTabsSession = customTabsClient.newSession(null);
        }
        return customTabsSession;
    }

    /**
     * A custom tab is used only with both support and an Activity context; any exception is
     * logged, so a failed open goes unreported to callers.
     */
    private void openUrl(String adUrl) {
        try {
            if (customTabsSupported && usesActivityContext) {
                openChromeTab(adUrl);
            } else {
                openNativeBrowser(adUrl);
            }
        } catch (Exception e) {
            TaboolaLog.error("TaboolaSDK", "openUrlInTabsOrBrowser :: failed to open url " + e.toString());
        }
    }

    private void openChromeTab(String adUrl) {
        // While a tab is marked open, further clicks open nothing until onWindowVisibilityChanged
        // clears the flag.
        if (!chromeTabOpened) {
            if (stateListener != null) {
                stateListener.onRefreshed();
            }
            TaboolaLog.debug("TaboolaSDK", "openChromeTab :: opening ad in a ChromeTab");

            chromeTabOpened = true;
            new co(getSession()).a().a(getContext(), Uri.parse(adUrl));
        }
    }

    /**
     * Calls stateListener.onEmpty before launching a plain VIEW intent for the URL.
     */
    private void openNativeBrowser(String adUrl) {
        if (stateListener != null) {
            stateListener.onEmpty();
        }
        TaboolaLog.debug("TaboolaSDK", "openNativeBrowser :: opening add");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!usesActivityContext) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TaboolaLog.debug("TaboolaSDK", "Widget is not using Activity context, so browser will be opened with Intent.FLAG_ACTIVITY_NEW_TASK flag");
        }
        getContext().startActivity(intent);
    }

    public String getOptionalWidgetStyle() {
        return optionalWidgetStyle;
    }

    /**
     * Accepts null; AppInfoProvider then gets the default name given in loadHtml.
     */
    public TaboolaView setMediatedVia(String mediatedVia) {
        this.mediatedVia = mediatedVia;
        return this;
    }

    public String getPublisher() {
        return publisher;
    }

    /**
     * Null and empty values are ignored, so a publisher once set cannot be cleared through this
     * setter, and reset() keeps it too.
     */
    public TaboolaView setPublisher(String publisher) {
        if (publisher != null && !publisher.isEmpty()) {
            this.publisher = publisher;
        }
        return this;
    }

    public String getMode() {
        return mode;
    }

    public TaboolaView setMode(String mode) {
        if (mode != null && !mode.isEmpty()) {
            this.mode = mode;
        }
        return this;
    }

    public String getPlacement() {
        return placement;
    }

    public TaboolaView setPlacement(String placement) {
        if (placement != null && !placement.isEmpty()) {
            this.placement = placement;
            // In debug mode widgetRegistry is already set up in the constructor, before the
            // attribute setters call this.
            if (TaboolaView.debugMode) {
                widgetRegistry.sendWidgetPlacement(widgetId, this.placement);
            }
        }
        return this;
    }

    public String getPageType() {
        return pageType;
    }

    public TaboolaView setPageType(String pageType) {
        if (pageType != null && !pageType.isEmpty()) {
            this.pageType = pageType;
        }
        return this;
    }

    public String getTargetType() {
        return targetType;
    }

    public TaboolaView setTargetType(String targetType) {
        if (targetType != null && !targetType.isEmpty()) {
            this.targetType = targetType;
        }
        return this;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public TaboolaView setPageUrl(String pageUrl) {
        if (pageUrl != null && !pageUrl.isEmpty()) {
            this.pageUrl = pageUrl;
        }
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public WidgetPropertyListener getTaboolaEventListener() {
        return taboolaEventListener;
    }

    public TaboolaView setStateListener(StateListener listener) {
        this.stateListener = listener;
        return this;
    }

    /**
     * Takes effect at the next initWebView, which reapplies the touch listener.
     */
    public TaboolaView setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
        return this;
    }

    /**
     * Read when the next render reports its height.
     */
    public TaboolaView setAutoResizeHeight(boolean autoResizeHeight) {
        this.autoResizeHeight = autoResizeHeight;
        return this;
    }

    @Deprecated
    public boolean getItemClickEnabled() {
        return itemClickEnabled;
    }

    /**
     * Read on every click, so a change applies right away.
     */
    @Deprecated
    public void setItemClickEnabled(boolean itemClickEnabled) {
        this.itemClickEnabled = itemClickEnabled;
    }

    final boolean getHighlighted() {
        return highlighted;
    }

    /**
     * Needs the WebView to exist, which means initWebView must have run first.
     */
    final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (highlighted) {
            webView.setBackgroundColor(Color.GREEN);
        } else {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * While the view is invisible nothing happens and no load is queued; otherwise the WebView is
     * detached but kept together with its commands, then set up and loaded again.
     */
    public TaboolaView load() {
        TaboolaLog.debug("TaboolaSDK", "publisher[" + publisher + "] mode[" + mode + "] placement[" + placement + "] pageType[" + pageType + "] pageUrl[" + pageUrl + "] ");
        if (visible) {
            resetWidget(false);
            initWebView();
        }
        return this;
    }

    /**
     * Drops commands, defaults and the WebView, so the next load() builds a new WebView; publisher
     * and mode stay.
     */
    public TaboolaView reset() {
        resetWidget(true);
        return this;
    }

    private void removeWebView() {
        if (this.webView != null) {
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            if (parent != null) {
                parent.removeView(this.webView);
            }
        }
    }

    /**
     * With resetAll false only the WebView's parent link is removed; with true the commands, field
     * defaults and WebView go as well.
     */
    private void resetWidget(boolean resetAll) {
        removeWebView();
        if (resetAll) {
            commands = new ArrayList<>();
            resetDefaultValues();
            webView = null;
        }
    }

    /**
     * Reads template.html using available() as the size and decodes it with the platform charset;
     * an IOException gives "", so an empty page loads.
     */
    private String getHtmlTemplateFileContent() {
        String ret;
        try {
            InputStream inputStream = getContext().getAssets().open("template.html");

            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            ret = new String(buffer);
            if (TextUtils.isEmpty(ret)) {
                ret = "";
            }

        } catch (IOException e) {
            TaboolaLog.error("TaboolaSDK", "getHtmlTemplateFileContent :: error opening template file " + e.toString());
            ret = "";
        }
        return ret;
    }

    /**
     * Appended commands appear in the page only at the next loadHtml.
     */
    public void addCommand(HashMap<String, String> command) {
        commands.add(command);
    }

    public void invalidateWebView(){
        if(webView != null) {
            // Posted to the WebView's queue; the null check runs again because reset() may clear
            // the field before it runs.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.invalidate();
                        TaboolaLog.verbose("TaboolaSDK", "invalidateWebView executed");
                    }
                }
            });
        }
    }


    private void removeScrollListener(){
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    private void addScrollListener(){
        // Removes any earlier listener first, so repeated renders never register it twice.
        removeScrollListener();

        if (handler == null) {
            handler = new Handler();
        }

        final Runnable scrollCheck =  new Runnable() {
            @Override
            public void run() {
                pendingScrollCheck = false;
                invalidateWebView();
            }
        };
        final Runnable delayedCheck = new Runnable() {
            @Override
            public void run() {
                invalidateWebView();
            }
        };

        // The first scroll event of a burst plans a redraw after 500 ms (which also clears the
        // flag) and another after 5 s; for example scrolls at 0, 100 and 300 ms give one pair, and
        // a scroll at 600 ms starts a new pair.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() { // a scroll has just started
                if (!pendingScrollCheck) {
                    pendingScrollCheck = true;
                    if (handler != null) {
                        handler.postDelayed(scrollCheck, 500); // check after scrolling finished
                        handler.postDelayed(delayedCheck, 5000); // check again after 5 seconds
                    }
                }
            }
        };

        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    /**
     * One-shot per layout change: it plans afterRender() after 500 ms, reports the current height,
     * removes itself, and returns false, which cancels that single frame's draw.
     */
    public void addPreDrawListener() {
        if (webView != null) {
            webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    postJavascript("afterRender();", 500);

                    if (taboolaEventListener != null) {
                        taboolaEventListener.onWidgetSizeChanged(TaboolaView.this, getHeight());
                    }
                    postGlobalNotification("TABOOLA_VIEW_RESIZED", TaboolaView.this, getHeight());
                    webView.getViewTreeObserver().removeOnPreDrawListener(this);

                    return false;
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow (){
        // Undoes onDetachedFromWindow: binds the tab service again, restarts tracking, and puts
        // back the scroll listener that detach removed.
        super.onAttachedToWindow();
        TaboolaLog.debug("TaboolaSDK", "onDetachedFromWindow");
        bindCustomTabsService();
        visibilityTracker.start();
        if (scrollListener != null) {
            removeScrollListener();
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        if (TaboolaView.widgetRegistry != null){
            TaboolaView.widgetRegistry.sendWidgetRefresh(widgetId);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Stops tracking, drops the tab service and scroll listener, and tells the monitor the
        // widget is gone.
        super.onDetachedFromWindow();
        TaboolaLog.debug("TaboolaSDK", "onDetachedFromWindow");
        visibilityTracker.stop();
        unbindCustomTabsService();
        removeScrollListener();

        if (widgetRegistry != null) {
            widgetRegistry.sendWidgetDispose(widgetId);
        }
    }

    @Override
    public void onVisible(String commands) {
        // The tracker's command string is wrapped in a push call and run 200 ms later.
        String js = "_taboola.push(" + commands + ");";

        TaboolaLog.debug("TaboolaSDK", "Taboola visible");
        TaboolaLog.debug("TaboolaSDK", js);

        postJavascript(js, 200);
    }

    @Override
    public void onInvisible() {
        TaboolaLog.debug("TaboolaSDK", "Taboola invisible");
    }

    /**
     * The Handler is built on the calling thread, which needs a Looper; API 19 and up use
     * evaluateJavascript, older levels load a javascript: URL.
     */
    final void postJavascript(final String js, final long delay) {
        if (webView != null) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the code runs, since the WebView may have been reset
                    // during the delay.
                    if (webView == null) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(js, null);
                    } else {
                        webView.loadUrl("javascript:" + js);
                    }
                }
            }, delay);
        }
    }


    /**
     * Runs only in debug mode, when widgetRegistry is set; the TreeMap sends keys in sorted order,
     * and commands are flattened so that {notify:'click'} at index 0 becomes key "Command0:
     * notify" with value "click".
     */
    private void sendTrackingInfo() {
        TreeMap<String,String> properties = new TreeMap<>();

        properties.put("PageId", this.pageId);
        properties.put("PageType", this.pageType);
        properties.put("PageUrl", this.pageUrl);
        properties.put("Placement", this.placement);
        properties.put("Mode", this.mode);
        properties.put("TargetType", this.targetType);
        properties.put("WidgetStyle", this.optionalWidgetStyle);
        properties.put("Publisher", this.publisher);
        properties.put("Framework", this.framework);
        properties.put("MediatedVia", this.mediatedVia);
        properties.put("IsItemClickEnabled", String.valueOf(this.itemClickEnabled));
        properties.put("IsScrollEnabled", String.valueOf(this.scrollEnabled));

        for(int i = 0; i < this.commands.size(); i++) {
            Map<String, String> command = this.commands.get(i);
            for(Map.Entry<String, String> entry : command.entrySet()) {
                String k = "Command" + i + ": " + entry.getKey();
                properties.put(k, entry.getValue());
            }
        }

        widgetRegistry.sendWidgetProperties(this.widgetId, properties);
    }
}
