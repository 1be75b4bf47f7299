/*
 * Receives a playback position. ProgressHandler passes MediaPlayer's current position here.
 */
package lornevia.theme;

public interface ProgressListener{
	void onProgress(final long percent);
}
