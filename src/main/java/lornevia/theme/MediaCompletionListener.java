/*
 * Callback that receives the MediaPlayer whose playback reached its end.
 */
package lornevia.theme;

import android.media.MediaPlayer;

public interface MediaCompletionListener {

    void onCompletion(MediaPlayer mp);

}
