/*
 * Adapter for an interstitial ad. It creates the SDK's CECustomEventInterstitial subclass by
 * reflection, posts its request to the main thread without an ad size, and shows it on demand. The
 * SDK listener sends the load outcome to the LoadListener through the base class. Shown,
 * dismissed, click and playback events go to the ad listener, and every callback is ignored once
 * destroyed is set. When reflection produced no object, show, requestAd and destroy report the
 * reflection error.
 */
package lornevia.theme;

import android.view.View;

import com.torrobex.sdk.CECustomEventInterstitial;
import com.torrobex.sdk.CECustomEventInterstitialListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class InterstitialAdapter extends CustomEventAdapter {
    /**
     * Null when reflection failed; destroy also sets it to null.
     */
    CECustomEventInterstitial interstitial = null;

    public InterstitialAdapter(CustomEventRequest request) {
        super(request);

        interstitial = (CECustomEventInterstitial)ReflectionFactory.createInstance(
                CECustomEventInterstitial.class, sdkPackageName, request.getClassName());
    }

    /**
     * Exceptions from the SDK's show are only logged and reach neither listener.
     */
    public void show() {
        if (interstitial != null) {
            try {
                interstitial.show();
            } catch (Throwable e) {
                Logger4.log(e);
            }
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void requestAd() {
        if (interstitial != null) {
            final CECustomEventInterstitialListener listener = new CECustomEventInterstitialListener() {
                @Override
                public void onAdLoaded(JSONObject extras) {
                    if (!destroyed) {
                        // With no ad object, the loaded JSON holds only the extras under
                        // EXTRA_KEY, or is {} when extras is null.
                        InterstitialAdapter.this.notifyLoaded(new JSONObject(), extras);
                    }
                }

                @Override
                public void onAdShown() {
                    if (!destroyed) {
                        InterstitialAdapter.this.dispatchAdShown();
                    }
                }

                @Override
                public void onAdDismissed() {
                    if (!destroyed) {
                        // The dismissal reaches the ad listener as onAdHidden.
                        InterstitialAdapter.this.dispatchAdDismissed();
                    }
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (!destroyed) {
                        // A failure is reported as the load result and also to the ad listener. A
                        // failure after a load still reaches the ad listener, because only
                        // notifyLoadFailed is gated by the request flag.
                        InterstitialAdapter.this.notifyLoadFailed(error, false);
                        InterstitialAdapter.this.dispatchAdFailed(error);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (!destroyed) {
                        InterstitialAdapter.this.dispatchAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    if (!destroyed) {
                        InterstitialAdapter.this.dispatchAdImpression();
                    }
                }

                @Override
                public void onAdMute() {
                    if (!destroyed) {
                        InterstitialAdapter.this.dispatchAdMute();
                    }
                }

                @Override
                public void onAdUnmute() {
                    if (!destroyed) {
                        InterstitialAdapter.this.dispatchAdUnmute();
                    }
                }

                @Override
                public void onAdStart() {
                    if (!destroyed) {
                        InterstitialAdapter.this.dispatchAdStart();
                    }
                }

                @Override
                public void onAdEnd() {
                    if (!destroyed) {
                        InterstitialAdapter.this.dispatchAdEnd();
                    }
                }

                @Override
                public void onAdProgress(long currentProgress, long maxProgress) {
                    if (!destroyed) {
                        InterstitialAdapter.this.dispatchAdProgress(currentProgress, maxProgress);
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
                            // Unlike the in-stream and native requests, no adSize is passed.
                            interstitial.requestAd(
                                    context,
                                    listener,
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
        if(interstitial != null) {
            try {
                // If onDestroy throws, the field stays set, releaseResources is skipped and
                // destroyed stays false.
                interstitial.onDestroy();
                interstitial = null;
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
        // Interstitials expose no view through this adapter.
        return null;
    }
}
