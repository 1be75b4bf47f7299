/*
 * Listener with four callbacks, each receiving the widget plus a height or URL where relevant.
 */
package lornevia.theme;

public interface WidgetListener {
  void onWidgetReady(TaboolaView widget);

  void onWidgetHeightChanged(TaboolaView widget, int newHeight);

  void onWidgetUrlClicked(TaboolaView widget, String url);

  void onWidgetClosed(TaboolaView widget);
}
