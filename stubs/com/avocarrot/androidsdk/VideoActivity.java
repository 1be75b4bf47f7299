/*
 * Stand-in of the Avocarrot SDK's full-screen video activity (com.avocarrot.androidsdk.VideoActivity)
 * for this project: plays the downloaded video of the "VideoModel" extra and closes when it ends.
 * Not the SDK's own code.
 */
package com.avocarrot.androidsdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

public class VideoActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoModel model = getIntent().getParcelableExtra("VideoModel");
        if (model == null || model.d() == null) {
            finish();
            return;
        }
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setVideoPath(model.d());
        videoView.start();
    }
}
