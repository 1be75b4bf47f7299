/*
 * Listener with two callbacks: an attached widget, and a new placement name.
 */
package lornevia.theme;

public interface WidgetActionListener {
	void onWidgetAttached(TaboolaView widget);

	void onPlacementChanged(String placementName);
}
