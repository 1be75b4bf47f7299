package com.mopub.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.volley.VolleyError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in of MoPub's Networking for this project: its request queue sends each request in the
 * background and answers on the main thread (a 200 answer is a success, anything else an
 * error). Not the real SDK.
 */
public final class Networking {
    private static final RequestQueue QUEUE = new RequestQueue();

    private Networking() {
    }

    public static RequestQueue getRequestQueue(Context context) {
        return QUEUE;
    }

    public static final class RequestQueue {
        private final Handler main = new Handler(Looper.getMainLooper());

        public void add(final AdRequest request) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdResponse response = null;
                    String error = null;
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
                        if (c.getResponseCode() == 200) {
                            String body = read(c.getInputStream());
                            response = new AdResponse(body.trim().startsWith("{") ? new JSONObject(body) : null);
                        } else {
                            error = "status " + c.getResponseCode();
                        }
                        c.disconnect();
                    } catch (Exception e) {
                        error = String.valueOf(e);
                    }
                    final AdResponse answer = response;
                    final String failure = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (answer != null) {
                                request.listener.onSuccess(answer);
                            } else {
                                request.listener.onErrorResponse(new VolleyError(failure));
                            }
                        }
                    });
                }
            }, "mopub-request").start();
        }

        private static String read(InputStream in) throws java.io.IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        }
    }
}
