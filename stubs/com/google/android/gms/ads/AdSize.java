package com.google.android.gms.ads;

/**
 * Stand-in of Google Mobile Ads' AdSize for this project: a banner's size in dp. Not the real SDK.
 */
public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
