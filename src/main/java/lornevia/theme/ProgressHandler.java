package lornevia.theme;

import android.os.Handler;
import android.os.Message;

import com.dl.shell.video.video.VideoView;
import com.dl.shell.video.video.VideoView$1;

/**
 * Reports the playback position while the video is playing.
 */
public class ProgressHandler extends Handler{
	final VideoView videoView;
	
	private ProgressHandler(VideoView videoView){
		this.videoView = videoView;
	}

	/**
	 * The second argument is ignored; it only selects this public constructor.
	 */
	public ProgressHandler(VideoView videoView, VideoView$1 ignored){
		this(videoView);
	}
	
	@Override
    public void handleMessage(Message msg) {
        // Message 1 posts itself again while the player exists, is playing, and the state is
        // playing. After any check fails it stops until message 1 is sent again.
        switch (msg.what) {
            case 1:
                if (VideoView.getMediaPlayer(videoView) != null && VideoView.getMediaPlayer(videoView).isPlaying()
                        && VideoView.getPlaybackState(videoView) == PlaybackState.playing) {
                    if (VideoView.getProgressListener(videoView) != null) {
                        VideoView.getProgressListener(videoView).onProgress(VideoView.getMediaPlayer(videoView).getCurrentPosition());
                    }
                    sendMessageDelayed(obtainMessage(1), 200L); // 每0.2秒调用一次
                }
                break;
            default:
                break;
        }
    }
}
