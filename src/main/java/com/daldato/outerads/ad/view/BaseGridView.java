/*
 * Base card view for grid ads. The data constructor checks its arguments, keeps the launcher and
 * its AdData, and fetches the shared image loader. It also builds two option sets that decode
 * RGB_565 and cache on disk only; one of them shows a default icon while loading, on an empty uri
 * and on failure. Subclasses fill the public view fields, and rootView must be set before
 * bindClickViews wires the root and button to onClick. A click runs the subclass hook first, then
 * the registered card listener under lock, then the launcher's showFallback.
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.outerads.video.gif.GifViewWithController;
import com.daldato.outerads.video.video.VideoViewWithController;
import com.dl.shell.common.download.AdData;

import lornevia.theme.AdDrawableRes;
import lornevia.theme.CardClickListener;
import lornevia.theme.GridAdLauncher;
import lornevia.theme.ImageLoadOptions;
import lornevia.theme.ImageLoadOptionsBuilder;
import lornevia.theme.ImageLoader3;
import lornevia.theme.LogTags;

public abstract class BaseGridView extends FrameLayout implements View.OnClickListener {

  public Context context;

  protected GridAdLauncher itemData;

  public AdData adData;

  public LogTags imageLoader;

  public ImageLoadOptions iconOptions;

  public ImageLoadOptions plainOptions;

  public View rootView;

  public TextView titleView;

  public TextView subtitleView;

  public TextView buttonView;

  public ImageView coverView;

  public ImageView logoView;

  public ImageView badgeView;

  public GifViewWithController gifView;

  public VideoViewWithController videoView;

  private CardClickListener clickListener;

  public boolean loaded = false;

  /**
   * Guards clickListener so that the write in setDXClickListener and the read in onClick never
   * interleave.
   */
  private final Object lock = new Object();

  /**
   * Used by layout inflation. It skips initData, so context, itemData, adData, the image loader
   * and both option sets stay null, and onClick dereferences itemData.
   */
  public BaseGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public BaseGridView(Context context, GridAdLauncher itemData) {
    super(context, null);
    initData(context, itemData);
  }

  /**
   * Arguments are validated before any field is set, so a bad call throws and leaves the view
   * unbound.
   */
  private void initData(Context context, GridAdLauncher launcher) {
    validateArgs(context, launcher);
    this.context = context;
    this.itemData = launcher;
    this.adData = launcher.getAdData();
    //init Image Loader
    imageLoader = ImageLoader3.getInstance(this.context);
    // RGB_565 takes two bytes per pixel, half of ARGB_8888. Memory caching is off, so repeated
    // displays rely on the disk cache.
    iconOptions = new ImageLoadOptionsBuilder()
        .showOnLoading(AdDrawableRes.defualt_notification_icon)
        .showOnEmptyUri(AdDrawableRes.defualt_notification_icon)
        .showOnFail(AdDrawableRes.defualt_notification_icon)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .decodingOptions(new BitmapFactory.Options())
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .build();
    plainOptions = new ImageLoadOptionsBuilder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .decodingOptions(new BitmapFactory.Options())
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .build();
  }

  private void validateArgs(Context context, GridAdLauncher itemData) {
    if (context == null) {
      throw new IllegalArgumentException("Context is null");
    }
    if (itemData == null) {
      throw new IllegalArgumentException("ItemData is null");
    }
    if (itemData.getAdData() == null) {
      throw new IllegalArgumentException("AdData is null");
    }
  }

  public void releaseImages() {
    if (imageLoader != null) {
      imageLoader.release();
    }
  }

  public abstract void onPrepare();

  /**
   * GONE rather than INVISIBLE so the hidden badge takes no layout space. Does nothing if the
   * subclass never set badgeView.
   */
  public void setBadgeVisible(boolean visible) {
    if (badgeView != null) {
      if (visible) {
        badgeView.setVisibility(VISIBLE);
      } else {
        badgeView.setVisibility(GONE);
      }
    }
  }

  /**
   * Precondition: a subclass has set rootView, otherwise this throws NullPointerException.
   * buttonView is optional and bound only when present.
   */
  public void bindClickViews() {
    if (rootView == null) {
      throw new NullPointerException("mView is null, need inflate layout");
    }
    bindClick(rootView);
    if (buttonView != null) {
      bindClick(buttonView);
    }
  }

  protected void bindClick(View view) {
    view.setOnClickListener(this);
  }

  /**
   * The order is fixed: the subclass reaction first, then the external listener, then
   * itemData.showFallback, which also runs when no listener is set.
   */
  @Override
  public void onClick(View v) {
    onViewClicked(v);
    synchronized (lock) {
      if (clickListener != null) {
        clickListener.onCardClick();
      }
    }
    itemData.showFallback();
  }

  public abstract void onViewClicked(View view);

  public abstract void onClickReport();

  /**
   * Passing null removes the listener, and onClick then goes straight to showFallback.
   */
  public void setDXClickListener(CardClickListener listener) {
    synchronized (lock) {
      this.clickListener = listener;
    }
  }
}
