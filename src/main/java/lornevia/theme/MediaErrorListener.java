/*
 * Callback for MediaPlayer errors, given the player and its what and extra codes.
 */
package lornevia.theme;

import android.media.MediaPlayer;

public interface MediaErrorListener {

    boolean onError(MediaPlayer mp, int what, int extra);


}
