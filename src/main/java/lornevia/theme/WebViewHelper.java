/*
 * Configures WebView settings and tears down WebViews. destroyWebView hides the view, runs the
 * onDestroy path of invokeLifecycle, and then notifies the listener. invokeLifecycle calls WebView
 * methods directly on Honeycomb or later, and also for onDestroy. Otherwise it calls the method by
 * reflection and ignores any failure.
 */
package lornevia.theme;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewHelper
{
    /**
     * Evaluated once per helper instance and used to pick the direct or reflective call path.
     */
    private boolean honeycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The mixed-content mode setter exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public void configureFileAccess(WebSettings settings) {
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // The file-URL access setters were added in Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // setMediaPlaybackRequiresUserGesture was added in API 17, which is Jelly Bean MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Does nothing when the view or its settings are null, and in that case the listener is not
     * called.
     */
    public void destroyWebView(Handler handler, final WebView webView, final WebViewDestroyListener listener) {
        if (webView != null && webView.getSettings() != null) {
            if (honeycombOrLater) {
                webView.getSettings().setDisplayZoomControls(false);
            }
            webView.setVisibility(View.GONE);
            invokeLifecycle(webView, "onDestroy");
            if (listener != null) {
                listener.onDestroyed();
            }
        }
    }

    public void invokeLifecycle(WebView webView, String method) {
        if (webView != null) {
            // onDestroy always takes the direct path; on newer versions, a method name other than
            // the three handled ones does nothing.
            if (honeycombOrLater || method.equals("onDestroy")) {
                if (method.equals("onResume")) {
                    webView.onResume();
                } else if (method.equals("onPause")) {
                    webView.onPause();
                } else if(method.equals("onDestroy")) {
                    // The cache is cleared, the view is detached from its parent and its history
                    // is cleared before destroy, because the view must not be used after destroy.
                    webView.clearCache(true);
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) {
                        parent.removeView(webView);
                    }
                    webView.clearHistory();
                    webView.destroy();
                }
            } else {
                invokeReflective(webView, method);
            }
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it; any Error or Exception is
     * swallowed, so a missing method does nothing.
     */
    private void invokeReflective(WebView webView, String method) {
        try {
            Class<?> webClass = Class.forName("android.webkit.WebView");
            Method m = webClass.getMethod(method, new Class[0]);
            m.invoke(webView, (Object[]) null);
        } catch (Error e) {
            // no-op
        } catch (Exception ex) {
            // no-op
        }
    }
}
