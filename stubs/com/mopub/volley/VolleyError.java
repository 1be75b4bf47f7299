package com.mopub.volley;

/**
 * Stand-in of MoPub's copy of Volley's VolleyError for this project. Not the real SDK.
 */
public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }
}
