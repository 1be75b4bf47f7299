/*
 * Variant of VideoViewWithController that overrides initViews with the big-video layout. It
 * creates a VideoView in code, adds it to the container, and binds the cover, mute button, seek
 * bar and play button to the inherited fields.
 */
package com.daldato.outerads.video.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import lornevia.theme.AdLayoutRes;
import lornevia.theme.AdViewIds;

public class FullScreenVideoViewWithController extends VideoViewWithController {

  public FullScreenVideoViewWithController(Context context) {
    super(context);
  }

  public FullScreenVideoViewWithController(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FullScreenVideoViewWithController(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void initViews() {
    LayoutInflater.from(getContext()).inflate(AdLayoutRes.outer_grid_big_video_controller, this);
    ViewGroup videoContainer = (ViewGroup) findViewById(AdViewIds.video_container);
    videoView = new VideoView(getContext());
    // The surface is added at 1 by 1 pixels.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
    videoContainer.addView(videoView, params);
    coverView = (ImageView) findViewById(AdViewIds.video_cover);
    muteButton = findViewById(AdViewIds.video_mute);
    seekBar = (SeekBar) findViewById(AdViewIds.video_seekBar);
    // Disabled so the user cannot drag the seek bar.
    seekBar.setEnabled(false);
    playButton = (ImageView) findViewById(AdViewIds.play_or_pause);
  }
}
