package com.dl.shell.grid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import lornevia.theme.StyleableIds;

/**
 * A TextView whose font is a file under assets (attribute fontFamily, or setFontTypeFromAssets).
 */
public class CommonTextView extends TextView {

    public CommonTextView(Context context) {
        this(context, null);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CommonTextView);
            String font = a.getString(StyleableIds.CommonTextView_fontFamily);
            int maxLines = a.getInt(StyleableIds.CommonTextView_maxLines, -1);
            a.recycle();
            if (!TextUtils.isEmpty(font)) {
                setFontTypeFromAssets(font);
            }
            if (maxLines > 0) {
                setMaxLines(maxLines);
            }
        }
    }

    public void setFontTypeFromAssets(String path) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
    }
}
