package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in of the Facebook SDK's deferred app-link data (named "a" where the code calls it), for
 * this project: a fetch asks no server and answers, as the service does for an install that came
 * from no ad, that there is no deferred link (null), on the main thread.
 */
public class a {
    private final Uri targetUri;

    a(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** The link the install should open. */
    public Uri a() {
        return targetUri;
    }

    /** Fetches the deferred link of applicationId's install for handler. */
    public static void a(Context context, String applicationId, final b handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.a(null);
            }
        });
    }
}
