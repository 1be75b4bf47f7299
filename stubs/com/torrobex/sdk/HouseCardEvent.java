package com.torrobex.sdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in of another ad network's card adapter, which an app ships for the video-ad SDK (the
 * server's ad config names it by class): its card is a text with the server's title, a tap on it
 * is the click, being shown the impression.
 */
public class HouseCardEvent implements CECustomEventCard {
    @Override
    public void requestAd(Context context, final CECustomEventCardListener listener, CEAdSize adSize,
            Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        TextView card = new TextView(context);
        card.setText(String.valueOf(serverExtras.get("title")));
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        card.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdImpression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        listener.onAdLoaded(card, new JSONObject());
    }

    @Override
    public void onDestroy() {
    }
}
