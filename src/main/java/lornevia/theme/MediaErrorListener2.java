/*
 * Callback for a media player error, with the what and extra codes.
 */
package lornevia.theme;

import android.media.MediaPlayer;

public interface MediaErrorListener2{
	boolean onError(MediaPlayer player, int what, int extra);
}
