/*
 * Callback for when a media player seek has completed.
 */
package lornevia.theme;

import android.media.MediaPlayer;

public interface MediaSeekListener{
	void onSeekComplete(final MediaPlayer mediaPlayer);
}
