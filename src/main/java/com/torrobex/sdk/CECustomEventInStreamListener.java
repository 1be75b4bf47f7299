package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

/** Listener of an in-stream custom event: the loaded view and its extras. */
public interface CECustomEventInStreamListener extends CECustomEventListener {
    void onAdLoaded(View view, JSONObject extras);
}
