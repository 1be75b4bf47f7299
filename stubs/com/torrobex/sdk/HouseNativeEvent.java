package com.torrobex.sdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * Stand-in of another ad network's native adapter, which an app ships for the video-ad SDK (the
 * server's ad config names it by class): its ad's media view is a text with the server's title.
 */
public class HouseNativeEvent implements CECustomEventNative {
    @Override
    public void requestAd(Context context, CECustomEventNativeListener listener, CEAdSize adSize,
            Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        final TextView media = new TextView(context);
        media.setText(String.valueOf(serverExtras.get("title")));
        listener.onAdLoaded(new CEBaseNativeAd() {
            public String getAdTitle() { return media.getText().toString(); }
            public String getAdBody() { return null; }
            public String getAdCallToAction() { return null; }
            public CEImage getAdCover() { return null; }
            public CEImage getAdIcon() { return null; }
            public View getMediaView() { return media; }
        });
    }

    @Override
    public void onDestroy() {
    }
}
