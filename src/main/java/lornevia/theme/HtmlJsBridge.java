/*
 * JavaScript bridge: page script calls processHTML with HTML, which is forwarded with the owning
 * widget's ID. The bridge then removes the htmlout interface from the widget's web view. If
 * widgetRegistry is null, nothing is forwarded and the interface stays.
 */
package lornevia.theme;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

class HtmlJsBridge {
  final TaboolaView owner;

  HtmlJsBridge(TaboolaView owner) {
    this.owner = owner;
  }

  @JavascriptInterface
  public void processHTML(String html) {
    if (TaboolaView.widgetRegistry != null) {
      TaboolaView.widgetRegistry.sendHtml(this.owner.widgetId, html);
      Handler handler = new Handler(Looper.getMainLooper());
      // Removal is posted to the main looper because bridge methods run on a WebView background
      // thread, while WebView calls belong on the UI thread.
      handler.post(new Runnable() {
        public void run() {
          if (Build.VERSION.SDK_INT >= 11) {
            HtmlJsBridge.this.owner.webView.removeJavascriptInterface("htmlout");
          } else {
            TaboolaLog.error("TaboolaSDK", "JS interface is not removed. Can removeJavascriptInterface only on HONEYCOMB+ os version");
          }

        }
      });
    }

  }
}
