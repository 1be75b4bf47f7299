/*
 * Adapter for a rewarded video ad. It creates the SDK's CECustomEventRewardedVideo subclass by
 * reflection, posts its request to the main thread without an ad size, and shows it on demand. The
 * SDK listener sends the load outcome to the LoadListener through the base class. Shown,
 * dismissed, rewarded, click and playback events go to the ad listener, and every callback is
 * ignored once destroyed is set. When reflection produced no object, show, requestAd and destroy
 * report the reflection error.
 */
package lornevia.theme;

import android.view.View;

import com.torrobex.sdk.CECustomEventRewardedVideo;
import com.torrobex.sdk.CECustomEventRewardedVideoListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class RewardedVideoAdapter extends CustomEventAdapter {
    /**
     * Null when reflection failed; destroy also sets it to null.
     */
    CECustomEventRewardedVideo rewardedVideo = null;

    public RewardedVideoAdapter(CustomEventRequest request) {
        super(request);

        rewardedVideo = (CECustomEventRewardedVideo)ReflectionFactory.createInstance(
                CECustomEventRewardedVideo.class, sdkPackageName, request.getClassName());
    }

    /**
     * Exceptions from the SDK's show are only logged and reach neither listener.
     */
    public void show() {
        if (rewardedVideo != null) {
            try {
                rewardedVideo.show();
            } catch (Throwable e) {
                Logger4.log(e);
            }
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void requestAd() {
        if (rewardedVideo != null) {
            final CECustomEventRewardedVideoListener listener = new CECustomEventRewardedVideoListener() {
                @Override
                public void onAdLoaded(JSONObject extras) {
                    if (!destroyed) {
                        // With no ad object, the loaded JSON holds only the extras under
                        // EXTRA_KEY, or is {} when extras is null.
                        RewardedVideoAdapter.this.notifyLoaded(new JSONObject(), extras);
                    }
                }

                @Override
                public void onAdShown() {
                    if (!destroyed) {
                        RewardedVideoAdapter.this.dispatchAdShown();
                    }
                }

                @Override
                public void onAdDismissed() {
                    if (!destroyed) {
                        // The dismissal reaches the ad listener as onAdHidden.
                        RewardedVideoAdapter.this.dispatchAdDismissed();
                    }
                }

                @Override
                public void onAdRewarded(String type, String name, int amount) {
                    if (!destroyed) {
                        // type, name and amount are dropped; the ad listener only learns that a
                        // reward happened, as onAdRelease.
                        RewardedVideoAdapter.this.dispatchAdRewarded();
                    }
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (!destroyed) {
                        // A failure is reported as the load result and also to the ad listener. A
                        // failure after a load still reaches the ad listener, because only
                        // notifyLoadFailed is gated by the request flag.
                        RewardedVideoAdapter.this.notifyLoadFailed(error, false);
                        RewardedVideoAdapter.this.dispatchAdFailed(error);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (!destroyed) {
                        RewardedVideoAdapter.this.dispatchAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    if (!destroyed) {
                        RewardedVideoAdapter.this.dispatchAdImpression();
                    }
                }

                @Override
                public void onAdMute() {
                    if (!destroyed) {
                        RewardedVideoAdapter.this.dispatchAdMute();
                    }
                }

                @Override
                public void onAdUnmute() {
                    if (!destroyed) {
                        RewardedVideoAdapter.this.dispatchAdUnmute();
                    }
                }

                @Override
                public void onAdStart() {
                    if (!destroyed) {
                        RewardedVideoAdapter.this.dispatchAdStart();
                    }
                }

                @Override
                public void onAdEnd() {
                    if (!destroyed) {
                        RewardedVideoAdapter.this.dispatchAdEnd();
                    }
                }

                @Override
                public void onAdProgress(long currentProgress, long maxProgress) {
                    if (!destroyed) {
                        RewardedVideoAdapter.this.dispatchAdProgress(currentProgress, maxProgress);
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
                            // As with interstitials, no adSize is passed.
                            rewardedVideo.requestAd(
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
        if(rewardedVideo != null) {
            try {
                // If onDestroy throws, the field stays set, releaseResources is skipped and
                // destroyed stays false.
                rewardedVideo.onDestroy();
                rewardedVideo = null;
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
        // Rewarded videos expose no view through this adapter.
        return null;
    }
}
