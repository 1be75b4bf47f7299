/*
 * Called by WebViewHelper after it has torn down a WebView.
 */
package lornevia.theme;

public interface WebViewDestroyListener
{
    void onDestroyed();
}
