/*
 * Callback that receives a MediaPlayer once it has finished preparing.
 */
package lornevia.theme;

import android.media.MediaPlayer;

public interface MediaPreparedListener {

    void onPrepared(MediaPlayer mediaPlayer);

}
