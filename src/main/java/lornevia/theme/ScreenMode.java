/*
 * The two screen modes a ScreenSizeAware view can report: normal or full screen.
 */
package lornevia.theme;

public enum ScreenMode {
	NORMAL,
	FULL_SCREEN
}
