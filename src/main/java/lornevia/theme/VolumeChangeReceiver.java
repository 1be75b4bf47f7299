/*
 * Broadcast receiver tied to one VideoViewController. On a volume-changed broadcast with an
 * unmuted video view, it saves the music stream volume to VideoView.savedVolume when that volume
 * is above 2, and then marks the controller as not muted.
 */
package lornevia.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.dl.shell.video.video.VideoView;
import com.dl.shell.video.video.VideoViewController;

/**
 * Remembers the music stream volume when the system volume changes.
 */
public class VolumeChangeReceiver extends BroadcastReceiver{
	
	final VideoViewController mvideoViewController;
	
	public VolumeChangeReceiver(VideoViewController videoViewController){
		this.mvideoViewController = videoViewController;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {

        // Any other broadcast action is ignored.
        if (!intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")){
        	return;
        }
        if (VideoViewController.getVideoView(mvideoViewController) != null
                && !VideoViewController.getVideoView(mvideoViewController).isMuted(context)) {
            if (VideoViewController.getVideoView(mvideoViewController).audioManager != null) {
                int volume = VideoViewController.getVideoView(mvideoViewController).audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Levels of 2 or lower leave the previous savedVolume in place. For example, 1
                // does not overwrite a stored 7.
                if (volume > 2) {
                    VideoView.savedVolume = volume;
                }
            }
            // Runs for any unmuted view, even when audioManager is null.
            VideoViewController.setMute(mvideoViewController, false);
        }
    }      
}
