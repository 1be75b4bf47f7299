package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import lornevia.theme.NativeAdHost;
import lornevia.theme.NativeAdWrapper2;
import lornevia.theme.ViewableRelativeLayout;

/**
 * A native ad whose parts (title, body, call to action, icon, media) the app lays out itself;
 * register the view that shows it so impressions and clicks are counted. It loads through a
 * NativeAdWrapper2.
 */
public class NativeAd {

    /** An image of the ad: a file or url with its size, or a view the network made. */
    public static class Image extends CEImage {
        public Image(String url, int width, int height) {
            super(url, null, width, height);
        }

        public Image(View view, int width, int height) {
            super(null, view, width, height);
        }
    }

    /**
     * The view the ad's video or main image plays in; its children belong to the ad. Its host
     * builds the ad's view inside it and reports the view's impression and clicks.
     */
    public static class MediaView extends FrameLayout {
        private final NativeAdHost host;

        public MediaView(Context context) {
            this(context, null);
        }

        public MediaView(Context context, AttributeSet attrs) {
            super(context, attrs);
            ViewableRelativeLayout container = new ViewableRelativeLayout(context);
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            host = new NativeAdHost(context, container, null);
        }

        /** Shows the loaded ad's media here. */
        public void setNativeAd(NativeAd ad) {
            host.setNativeAd(ad.wrapper);
        }
    }

    private final NativeAdWrapper2 wrapper;
    private final RequestInfo requestInfo = new RequestInfo();

    public NativeAd(Context context, String placement) {
        requestInfo.setPlacement(placement);
        wrapper = new NativeAdWrapper2(context, requestInfo);
    }

    public void setAdListener(__AdListener listener) {
        wrapper.setAdListener(listener);
    }

    public void loadAd(long timeout) {
        requestInfo.setTimeout(timeout);
        wrapper.requestAd(true, -1, requestInfo);
    }

    public String getTitle() {
        return wrapper.getTitle();
    }

    public String getBody() {
        return wrapper.getBodyText();
    }

    public String getCallToAction() {
        return wrapper.getCallToAction();
    }

    public Image getIcon() {
        return wrapper.getIconImage();
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        NativeAdWrapper2.loadImage(image, view);
    }

    public void registerViewForInteraction(View view) {
        wrapper.registerView2(view);
    }

    public void registerViewForInteraction(View view, List<View> clickables) {
        wrapper.registerViews(view, clickables);
    }

    public void unregisterView() {
        wrapper.unregisterView();
    }

    public void setViewBounds(Rect rect) {
        wrapper.setViewBounds(rect);
    }
}
