/*
 * Polls the media player of one of two video view kinds while it plays and passes its current
 * position to that view's progress listener. Message 1 runs one poll, and each successful poll
 * reposts message 1. The chain therefore ends by itself once the player stops playing, the state
 * leaves playing or the player is null.
 */
package lornevia.theme;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.dl.shell.video.video.VideoView;

/**
 * Reports the playback position while the video is playing.
 */
public class ProgressHandler extends Handler{
	/**
	 * Exactly one of the two views is non-null, depending on the constructor used. Each lookup
	 * below picks the view by testing videoView against null.
	 */
	final VideoView videoView;
	final com.daldato.outerads.video.video.VideoView outerView;

	public ProgressHandler(VideoView videoView){
		this.videoView = videoView;
		this.outerView = null;
	}

	/**
	 * For the outer-ad VideoView; the second argument is ignored.
	 */
	public ProgressHandler(com.daldato.outerads.video.video.VideoView videoView, Object ignored){
		this.videoView = null;
		this.outerView = videoView;
	}
	
	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                MediaPlayer player = videoView != null ? VideoView.getMediaPlayer(videoView)
                        : com.daldato.outerads.video.video.VideoView.getMediaPlayer(outerView);
                PlaybackState state = videoView != null ? VideoView.getState(videoView)
                        : com.daldato.outerads.video.video.VideoView.getState(outerView);
                ProgressListener listener = videoView != null ? VideoView.getPlayProgressListener(videoView)
                        : com.daldato.outerads.video.video.VideoView.getProgressListener(outerView);
                // The repost happens only in this branch, so a single failed check stops polling
                // until message 1 is sent again.
                if (player != null && player.isPlaying() && state == PlaybackState.playing) {
                    if (listener != null) {
                        // Passes the player's current position, even though the listener parameter
                        // is named percent.
                        listener.onProgress(player.getCurrentPosition());
                    }
                    sendMessageDelayed(obtainMessage(1), 200L); // 每0.2秒调用一次
                }
                break;
            default:
                break;
        }
    }
}
