package io.presage;

import android.content.Context;

/**
 * Stand-in of the Presage (Ogury) SDK entry for this project: start() takes the app's key; the
 * interstitials ask the stand-in server. Not the real SDK.
 */
public class Presage {
    private static final Presage INSTANCE = new Presage();
    private String apiKey;

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void start(String apiKey, Context context) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
