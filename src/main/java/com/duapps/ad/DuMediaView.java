package com.duapps.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import lornevia.theme.NativeAdData;

/**
 * The media slot of an ad card: shows the ad's cover image (the image loader's, once the app has
 * set it up).
 */
public class DuMediaView extends ImageView {

    private NativeAdData adData;
    private boolean autoplay;

    public DuMediaView(Context context) {
        super(context);
    }

    public DuMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuAdData(NativeAdData adData) {
        this.adData = adData;
        setScaleType(ScaleType.CENTER_CROP);
        if (adData != null && adData.getCoverImageUrl() != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(adData.getCoverImageUrl(), this);
        }
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }
}
