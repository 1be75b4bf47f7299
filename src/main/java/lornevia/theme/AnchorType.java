/*
 * Lists the anchor positions: none, the four edges, baseline and three centering variants.
 */
package lornevia.theme;

public enum AnchorType {
	NONE,
	LEFT,
	TOP,
	RIGHT,
	BOTTOM,
	BASELINE,
	CENTER,
	CENTER_X,
	CENTER_Y
}
