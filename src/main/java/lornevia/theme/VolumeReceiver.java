package lornevia.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dl.shell.video.video.VideoViewWithController;

/**
 * While a video view with controller plays muted, a system volume change that leaves the music
 * stream audible takes the view out of its muted state.
 */
public class VolumeReceiver extends BroadcastReceiver {
    private final VideoViewWithController controller;
    private final com.daldato.outerads.video.video.VideoViewWithController outerController;

    /** The second argument is ignored. */
    public VolumeReceiver(VideoViewWithController controller, Object ignored) {
        this.controller = controller;
        this.outerController = null;
    }

    /** The second argument is ignored. */
    public VolumeReceiver(com.daldato.outerads.video.video.VideoViewWithController controller, Object ignored) {
        this.controller = null;
        this.outerController = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
                || audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
            return;
        }
        if (controller != null) {
            VideoViewWithController.applyMute(controller, false);
        } else {
            outerController.applyMute(false);
        }
    }
}
