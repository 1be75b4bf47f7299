package com.torrobex.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size of an ad view in pixels. A width or height of -1 (FULL) fills the screen, -2 (AUTO)
 * follows the creative; getWidth/getHeight give the screen size for FULL.
 */
public class CEAdSize {
    public static final int FULL = -1;
    public static final int AUTO = -2;

    private final int width;
    private final int height;
    private final int screenWidth;
    private final int screenHeight;

    public CEAdSize(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : null;
        this.screenWidth = dm != null ? dm.widthPixels : 0;
        this.screenHeight = dm != null ? dm.heightPixels : 0;
    }

    /** Full width, height following the creative. */
    public static CEAdSize getSmartAuto(Context context) {
        return new CEAdSize(context, FULL, AUTO);
    }

    public int getWidth() {
        return width == FULL ? screenWidth : width;
    }

    public int getHeight() {
        return height == FULL ? screenHeight : height;
    }

    public boolean isFullWidth() {
        return width == FULL;
    }

    public boolean isFullHeight() {
        return height == FULL;
    }

    public boolean isAutoWidth() {
        return width == AUTO;
    }

    public boolean isAutoHeight() {
        return height == AUTO;
    }

    @Override
    public String toString() {
        return "CEAdSize[" + width + "x" + height + "]";
    }
}
