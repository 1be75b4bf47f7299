/*
 * Callback for when a media player has finished preparing.
 */
package lornevia.theme;

import android.media.MediaPlayer;

public interface MediaPreparedListener2{
	void onPrepared(final MediaPlayer mediaPlayer);
}
