/*
 * Four playback states. ProgressHandler keeps polling only in playing.
 */
package lornevia.theme;

public enum PlaybackState{
	idle,
	prepare,
	playing,
	pause
}
