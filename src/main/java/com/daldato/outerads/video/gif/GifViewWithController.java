/*
 * Pairs a GifView with a cover image, both inflated from one layout. setGifUrl hides the cover and
 * plays the file that GifDownloader holds for the url. When the GifView reports it has finished,
 * onFinished swaps the cover back in. setCoverUrl loads the cover asynchronously and applies it
 * only on success, and setCount passes the loop count with holdLastFrame off.
 */
package com.daldato.outerads.video.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lornevia.theme.AdLayoutRes;
import lornevia.theme.AdViewIds;
import lornevia.theme.Callback2;
import lornevia.theme.GifDownloader;
import lornevia.theme.ImageLoader3;
import lornevia.theme.LoadFailReason;
import lornevia.theme.ImageLoadListener;

public class GifViewWithController extends FrameLayout implements Callback2 {
  private GifView gifView;

  ImageView coverView;

  private String gifUrl;

  public GifViewWithController(Context context) {
    super(context);
    init();
  }

  public GifViewWithController(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public GifViewWithController(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    initViews();
  }

  /**
   * Overridable, but every other method uses gifView and coverView, so an override must set both.
   * The controller also registers itself here as the GifView's finish listener.
   */
  protected void initViews() {
    LayoutInflater.from(getContext()).inflate(AdLayoutRes.outer_grid_gif_controller, this);
    gifView = (GifView) findViewById(AdViewIds.gif);
    gifView.setListener(this);
    coverView = (ImageView) findViewById(AdViewIds.gif_cover);
  }

  /**
   * Loaded through the application context. The start, failure and cancel callbacks do nothing, so
   * the cover keeps whatever it showed before.
   */
  public void setCoverUrl(String coverUrl) {
    ImageLoader3.getInstance(getContext().getApplicationContext()).displayImage(coverUrl, ImageLoader3.defaultOptions(),
        new ImageLoadListener() {

          @Override
          public void onLoadingStarted(String imageUri, View view) {

          }

          @Override
          public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {

          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // CENTER_CROP fills the cover area and crops overflow, and the background is cleared
            // so no layout color shows around the bitmap.
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverView.setBackgroundColor(Color.TRANSPARENT);
            coverView.setImageBitmap(loadedImage);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {

          }
        });
  }

  /**
   * The gif plays from the file GifDownloader stored for the url (a still image if it is no
   * animation).
   */
  public void setGifUrl(String gifUrl) {
    this.gifUrl = gifUrl;
    coverView.setVisibility(View.GONE);
    gifView.setVisibility(View.VISIBLE);
    gifView.setGifPath(GifDownloader.getInstance().getFilePath(this.gifUrl));
  }

  /**
   * count is the number of loops, -1 for endless. When playback ends, onFinished shows the cover
   * again.
   */
  public void setCount(int count) {
    gifView.setPlayCount(count, false);
  }

  @Override
  public void onFinished() {
    gifView.setVisibility(View.GONE);
    coverView.setVisibility(View.VISIBLE);
  }
}
