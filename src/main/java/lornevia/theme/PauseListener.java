/*
 * Callback with no arguments, invoked when playback is paused.
 */
package lornevia.theme;

public interface PauseListener{
	void onPause();
}
