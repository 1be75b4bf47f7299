/*
 * Shows advertisement media in a FrameLayout that stacks a GifView and a cover ImageView.
 * setAdData or setAdDataDefault store the data and its type; refresh() then chooses what to show.
 * A GIF that GifDownloader already holds locally is played from its file; otherwise the cover is
 * shown and its image loaded through ImageLoaderProvider. The controller is the GifView's
 * DestroyCallback, so whenever the GIF pauses, the GIF is hidden and the cover revealed.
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

import com.dl.shell.common.download.AdData;

import lornevia.theme.DestroyCallback;
import lornevia.theme.GifDownloader;
import lornevia.theme.ImageLoaderProvider;
import lornevia.theme.ImageLoadListener;
import lornevia.theme.LayoutIds;
import lornevia.theme.ViewIds;

/**
 * if the gif is available locally, we show the gif, otherwise we show the cover
 */
public class GifViewController extends FrameLayout implements DestroyCallback {
    private GifView gifView;
    private int priority;

    ImageView cover;
    private AdData adData;

    private int adType = -1;
    private boolean loaded = false;

    public GifViewController(Context context) {
        super(context);
        init();
    }

    public GifViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifViewController(Context context, AttributeSet attrs, int defStyle) {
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
    }

    /**
     * set loops when not infinite loop
     *
     * @param count
     */
    public void setCount(int count) {
        // refresh() replaces the loop count with Integer.MAX_VALUE, so a count set here lasts only
        // until the next refresh().
        gifView.setLoop(count, false);
    }

    @Override
    public void onDestroy() {
        // Runs from GifView.pause(), both when the loop limit is reached and when refresh() pauses
        // the GIF.
        gifView.setVisibility(GONE);
        cover.setVisibility(VISIBLE);
    }

    public void setAdData(final AdData adData, int adType, int priority) {
        this.adData = adData;
        this.priority = priority;
        this.adType = adType;
    }

    public void setAdDataDefault(final AdData adData, int adType) {
        // Uses priority 1.
        setAdData(adData, adType, 1);
    }

    public void refresh() {
        if (adData != null) {
            String gif = getGIFPath();
            if (!TextUtils.isEmpty(gif)) {
                cover.setVisibility(GONE);
                gifView.setVisibility(VISIBLE);
                // Integer.MAX_VALUE loops is about 2.1 billion plays, so the GIF effectively never
                // stops on its own.
                gifView.setLoop(Integer.MAX_VALUE, false);
                gifView.setGifPath(gif);
                // resume() only acts on a previously paused GifView; a fresh one starts on its
                // first draw because startTime is still 0.
                gifView.resume();
                loaded = true;
            } else {
                // If the GIF was playing, pause() fires onDestroy, which already swaps the views;
                // the next two lines cover the case where it was already paused.
                gifView.pause();
                gifView.setVisibility(GONE);
                cover.setVisibility(VISIBLE);
                String url = getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    // Only successful loads are handled, so on failure the cover keeps whatever it
                    // showed before.
                    ImageLoaderProvider.getInstance(getContext().getApplicationContext()).loadImage(url,
                            ImageLoaderProvider.defaultOptions(), new ImageLoadListener() {

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    cover.setBackgroundColor(Color.TRANSPARENT);
                                    cover.setImageBitmap(loadedImage);
                                }
                            });
                }
            }
        } else {
            gifView.pause();
            gifView.setVisibility(GONE);
            cover.setVisibility(VISIBLE);
        }
    }

    public String getGIFPath() {
        String path = "";
        if (adData != null) {
            // adType picks the GIF field: 1 gifUrl, 2 secondGifUrl, 3 thirdGifUrl; any other
            // value, including the initial -1, leaves the path empty.
            if (adType == 1) {
                path = adData.gifUrl;
            } else if (adType == 2) {
                path = adData.secondGifUrl;
            } else if (adType == 3) {
                path = adData.thirdGifUrl;
            }
        }
        // The gif plays from the file GifDownloader stored for the url; not downloaded yet, none.
        return GifDownloader.getInstance().isDownloaded(path) ? GifDownloader.getInstance().getFilePath(path) : "";
    }


    public String getImageUrl() {
        String url = "";
        if (adData != null) {
            // Same adType mapping for the still image: 1 listImageUrl, 2 drawerImageUrl, 3
            // imageUrl; an empty result makes refresh() skip loading.
            if (adType == 1) {
                url = adData.listImageUrl;
            } else if (adType == 2) {
                url = adData.drawerImageUrl;
            } else if (adType == 3) {
                url = adData.imageUrl;
            }
        }
        return url;
    }

}
