/*
 * Forwards WebView events to its WebSplashView: URL loads go to handleUrl, a page start sets the
 * loading flag and shows the overlay, and a page finish clears the flag and schedules
 * timeoutRunnable one second later.
 */
package lornevia.theme;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebSplashClient extends WebViewClient {
    final WebSplashView splashView;

    WebSplashClient(WebSplashView webSplashView) {
        this.splashView = webSplashView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.splashView.handleUrl(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.splashView.pageLoading = false;
        this.splashView.mainHandler.postDelayed(this.splashView.timeoutRunnable, 1000L);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.splashView.pageLoading = true;
        this.splashView.setOverlayVisibility(0);
    }
}
