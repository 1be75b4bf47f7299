/*
 * Callback for a media player reaching the end of playback.
 */
package lornevia.theme;

import android.media.MediaPlayer;

public interface MediaCompletionListener2{
	void onCompletion(final MediaPlayer mediaPlayer);
}
