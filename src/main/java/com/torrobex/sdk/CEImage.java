package com.torrobex.sdk;

import android.view.View;

/** An image of a native custom event: a url to load, or a view the network already made. */
public class CEImage {
    private final String url;
    private final View view;
    private final int width;
    private final int height;

    public CEImage(String url, View view, int width, int height) {
        this.url = url;
        this.view = view;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public View getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
