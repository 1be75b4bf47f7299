/*
 * Handler that toggles a widget's highlighted state on message code 211 and ignores other codes.
 * It holds the widget only weakly, so a pending message does not keep the widget alive.
 */
package lornevia.theme;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakHandler extends Handler {
  private final WeakReference<TaboolaView> widgetRef;

  WeakHandler(TaboolaView widget) {
    this.widgetRef = new WeakReference(widget);
  }

  public void handleMessage(Message message) {
    TaboolaView widget;
    switch (message.what) {
      case 211:
        widget = (TaboolaView) this.widgetRef.get();
        if (widget != null) {
          widget.setHighlighted(!widget.getHighlighted());
        }
      default:
    }
  }
}
