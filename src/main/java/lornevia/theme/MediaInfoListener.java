/*
 * Callback for media player info events, with the what and extra codes.
 */
package lornevia.theme;

import android.media.MediaPlayer;

public interface MediaInfoListener{
	void onInfo(MediaPlayer mediaPlayer, int what, int extra);
}
