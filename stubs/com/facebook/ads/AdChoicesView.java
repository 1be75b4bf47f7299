package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in of the Audience Network's AdChoicesView for this project: the small "AdChoices" label
 * beside a native ad. Not the real SDK.
 */
public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
