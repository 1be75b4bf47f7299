/*
 * Stand-in of the Avocarrot SDK's MatchWidthImageView (com.avocarrot.androidsdk.ui) for this
 * project: an ImageView as wide as its parent allows, as tall as its image's aspect ratio gives.
 * Not the SDK's own code.
 */
package com.avocarrot.androidsdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class MatchWidthImageView extends ImageView {

    public MatchWidthImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    }
}
