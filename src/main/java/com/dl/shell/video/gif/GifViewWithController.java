/*
 * Shows a cover image from a URL until GifDownloader finishes fetching a GIF, then plays the
 * downloaded file in the GifView. displayCase tracks what is on screen: 0 for the bare background,
 * 1 for the cover, 2 for the GIF. Cover load completion, download success and the GifView's pause
 * callback (onDestroy) all update it. getDisplayCase reports 2 whenever a download has succeeded.
 * Detaching from the window cancels the download started for gifUrl.
 */
package com.dl.shell.video.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lornevia.theme.DownloadListener;
import lornevia.theme.GifDownloader;
import lornevia.theme.DestroyCallback;
import lornevia.theme.ImageLoaderProvider;
import lornevia.theme.ImageLoadListener;
import lornevia.theme.LoadFailReason;
import lornevia.theme.Logger;
import lornevia.theme.LayoutIds;
import lornevia.theme.ViewIds;

/**
 * 如果setGifUrl()， gif下载完成后才显示
 */
public class GifViewWithController extends FrameLayout implements DestroyCallback {
    GifView gifView;

    ImageView cover;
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
        inflateViews();
    }

    protected void inflateViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_gif_controller,
                this);
        gifView = (GifView) findViewById(ViewIds.gif);
        gifView.setListener(this);
        cover = (ImageView) findViewById(ViewIds.gif_cover);

        // Called from the constructors after field initializers have run, so coverLoaded is still
        // false here and displayCase starts at 0.
        if (coverLoaded) { //封面加载完成，显示
            displayCase = 1;
        } else {
            displayCase = 0;
        }
    }

    /**
     * load the cover image
     *
     * @param url
     */
    public void setCoverUrl(String url) {
        ImageLoaderProvider.getInstance(getContext().getApplicationContext()).loadImage(url,
                ImageLoaderProvider.defaultOptions(), new ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, LoadFailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // Only completion is handled; if loading fails, coverLoaded stays false
                        // and displayCase stays 0.
                        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        cover.setBackgroundColor(Color.TRANSPARENT);
                        cover.setImageBitmap(loadedImage);
                        coverLoaded = true;
                        // Only moves to case 1 while the cover is showing, so a playing GIF keeps
                        // displayCase 2.
                        if (cover.getVisibility() == View.VISIBLE) {
                            displayCase = 1;
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

    }

    boolean downloaded = false;
    boolean coverLoaded = false;

    public void setGifUrl(String url) {
        // Kept so onDetachedFromWindow can cancel this download.
        gifUrl = url;
        // The download is requested under this app's package name; progress, pause, error and
        // cancel are only logged, so the cover stays up unless onSuccess runs.
        GifDownloader.getInstance().download(getContext().getPackageName(), url, new DownloadListener() {
            @Override
            public void onProgress(String id, int progress, long readByteSize, long totalSize) {
                Logger.debug("GifViewWithController", "onDownloadProgressUpdate() " + readByteSize + "/" + totalSize);
            }

            @Override
            public void onPause(String id, long readByteSize) {
                Logger.debug("GifViewWithController", "onDownloadPaused()");
            }

            @Override
            public void onSuccess(String id, String url, String path, long readByteSize) {
                Logger.debug("GifViewWithController", "onDownloadSucceed()");
                // Swaps the cover for the GIF and marks the download, after which getDisplayCase
                // always reports 2.
                cover.setVisibility(GONE);
                gifView.setVisibility(VISIBLE);
                gifView.setGifPath(path);
                downloaded = true;
                displayCase = 2;
            }

            @Override
            public void onError(String url, int errorCode, long readByteSize) {
                Logger.debug("GifViewWithController", "onDownloadFailed()");
            }

            @Override
            public void onCancel(String id) {
                Logger.debug("GifViewWithController", "onDownloadCanceled()");

            }

        });
    }

    /**
     * set loops when not infinite loop
     *
     * @param count
     */
    public void setCount(int count) {
        // Nothing here resets the count, so it holds for later playback.
        gifView.setLoop(count, false);
    }

    @Override
    public void onDestroy() {
        gifView.setVisibility(GONE);
        cover.setVisibility(VISIBLE);
        // Falls back to the cover if it loaded, else to the bare background; downloaded stays
        // true, so getDisplayCase still returns 2.
        if (coverLoaded) {
            displayCase = 1;
        } else {
            displayCase = 0;
        }
    }

    int displayCase = 0; //i.e. show black background, show cover,show gif

    public int getDisplayCase() {

        // Example: GIF downloaded, then paused so onDestroy set displayCase to 1; this still
        // returns 2.
        if (downloaded && (displayCase == 0 || displayCase == 1)) {
            return 2;
        }
        return displayCase;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With no GIF URL set there is no download to cancel.
        if (!TextUtils.isEmpty(gifUrl)) GifDownloader.getInstance().cancel(gifUrl);
    }


}
