/*
 * Adapter for an in-stream ad. It creates the SDK's CECustomEventInStream subclass by reflection
 * from the request's class name, requests it on the main thread, and keeps the View the SDK
 * returns for getView. The SDK listener sends its load outcome through notifyLoaded or
 * notifyLoadFailed, and each playback event through the base dispatch methods, all skipped once
 * destroyed is set. When reflection produced no object, show, requestAd and destroy report the
 * reflection error instead.
 */
package lornevia.theme;

import android.view.View;

import com.torrobex.sdk.CECustomEventInStream;
import com.torrobex.sdk.CECustomEventInStreamListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class InStreamAdapter extends CustomEventAdapter {
    /**
     * Null when reflection failed; destroy also sets it to null.
     */
    CECustomEventInStream inStream = null;
    /**
     * View from onAdLoaded, returned by getView. It is null before a load and after destroy.
     */
    View view = null;

    public InStreamAdapter(CustomEventRequest request) {
        super(request);

        inStream = (CECustomEventInStream)ReflectionFactory.createInstance(
                CECustomEventInStream.class, sdkPackageName, request.getClassName());
    }

    /**
     * Exceptions from the SDK's show are only logged and reach neither listener.
     */
    public void show() {
        if (inStream != null) {
            try {
                inStream.show();
            } catch (Throwable e) {
                Logger4.log(e);
            }
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void requestAd() {
        if (inStream != null) {
            final CECustomEventInStreamListener listener = new CECustomEventInStreamListener() {
                @Override
                public void onAdLoaded(View view, JSONObject extras) {
                    if (!destroyed) {
                        // The view is stored before notifyLoaded posts, so it is ready when
                        // onLoaded runs. The loaded JSON carries only the extras.
                        InStreamAdapter.this.view = view;
                        InStreamAdapter.this.notifyLoaded(new JSONObject(), extras);
                    }
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (!destroyed) {
                        // A failure is reported as the load result and also to the ad listener. A
                        // failure after a load still reaches the ad listener, because only
                        // notifyLoadFailed is gated by the request flag.
                        InStreamAdapter.this.notifyLoadFailed(error, false);
                        InStreamAdapter.this.dispatchAdFailed(error);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (!destroyed) {
                        InStreamAdapter.this.dispatchAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    if (!destroyed) {
                        InStreamAdapter.this.dispatchAdImpression();
                    }
                }

                @Override
                public void onAdMute() {
                    if (!destroyed) {
                        InStreamAdapter.this.dispatchAdMute();
                    }
                }

                @Override
                public void onAdUnmute() {
                    if (!destroyed) {
                        InStreamAdapter.this.dispatchAdUnmute();
                    }
                }

                @Override
                public void onAdStart() {
                    if (!destroyed) {
                        InStreamAdapter.this.dispatchAdStart();
                    }
                }

                @Override
                public void onAdEnd() {
                    if (!destroyed) {
                        InStreamAdapter.this.dispatchAdEnd();
                    }
                }

                @Override
                public void onAdProgress(long currentProgress, long maxProgress) {
                    if (!destroyed) {
                        InStreamAdapter.this.dispatchAdProgress(currentProgress, maxProgress);
                    }
                }
            };

            // The SDK call is posted to the main looper, so requestAd returns before the SDK runs.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When the thread is interrupted, the request is skipped and no result is
                        // reported.
                        if (!Thread.currentThread().isInterrupted()) {
                            inStream.requestAd(
                                    context,
                                    listener,
                                    adSize,
                                    localExtras,
                                    serverExtras);
                        }
                    } catch (Throwable e) {
                        // Any throwable from the SDK call becomes the API error, which is
                        // delivered only if no load result was sent yet.
                        reportApiError();
                        Logger4.log(e);
                    }
                }
            });
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void destroy() {
        if (inStream != null) {
            try {
                // If onDestroy throws, the clearing and releaseResources are skipped and destroyed
                // stays false.
                inStream.onDestroy();
                inStream = null;
                view = null;
                releaseResources();
            } catch (Throwable e) {
                Logger4.log(e);
            }
        } else {
            reportReflectionError();
        }
    }

    @Override
    public View getView() {
        return view;
    }
}
