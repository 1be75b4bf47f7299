/*
 * Listener reporting size changes and deciding, by its boolean result, whether a clicked URL is
 * handled.
 */
package lornevia.theme;

public interface WidgetPropertyListener {
	void onWidgetSizeChanged(TaboolaView widget, int newHeight);

	boolean shouldHandleClick(String url, boolean isOrganic);
}
