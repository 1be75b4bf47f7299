package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

/** Listener of a card custom event: the loaded view and its impression extras. */
public interface CECustomEventCardListener extends CECustomEventListener {
    void onAdLoaded(View view, JSONObject extras);
}
