/*
 * Adapter for a native ad. It creates the SDK's CECustomEventNative subclass by reflection and
 * requests it on the main thread with the ad size. The loaded CEBaseNativeAd is kept for
 * getNativeAd and getView. On load, cover and icon URLs are copied into the JSON result next to
 * the ad's own extras. Other events go to the ad listener through the base dispatch methods.
 * destroy tears down both the event object and the loaded ad.
 */
package lornevia.theme;

import android.view.View;

import com.torrobex.sdk.CEBaseNativeAd;
import com.torrobex.sdk.CECustomEventNative;
import com.torrobex.sdk.CECustomEventNativeListener;
import com.torrobex.sdk.CEImage;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class NativeAdapter extends CustomEventAdapter {
    CECustomEventNative nativeEvent = null;
    /**
     * Ad handed over by onAdLoaded; getView returns its media view, and destroy calls its destroy.
     */
    CEBaseNativeAd nativeAd = null;

    public NativeAdapter(CustomEventRequest request) {
        super(request);

        nativeEvent = (CECustomEventNative)ReflectionFactory.createInstance(
                CECustomEventNative.class, sdkPackageName, request.getClassName());
    }

    public CEBaseNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void requestAd() {
        if (nativeEvent != null) {
            final CECustomEventNativeListener listener = new CECustomEventNativeListener() {
                @Override
                public void onAdLoaded(CEBaseNativeAd nativeAd) {
                    // Errors from the ad's getters or JSONObject.put are only logged, and then no
                    // load result is sent.
                    try {
                        // An ad that arrives after destroy is destroyed at once instead of being
                        // kept.
                        if (destroyed) {
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            return;
                        }
                        // A null ad counts as a failed load with INVALID_NATIVE_AD_MESSAGE.
                        if (nativeAd == null) {
                            NativeAdapter.this.reportErrorMessage(
                                    NativeAdapter.INVALID_NATIVE_AD_MESSAGE);
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            // Stored before notifyLoaded posts, so getNativeAd and getView return
                            // it by the time onLoaded runs.
                            NativeAdapter.this.nativeAd = nativeAd;

                            CEImage cover = NativeAdapter.this.nativeAd.getAdCover();
                            // A URL is sent only when the image has no View of its own and
                            // StringUtils2.isBlank rejects the URL. For example, a cover with a
                            // null view and a blank URL is left out, so the JSON may be {}.
                            if (cover != null && cover.getView() == null
                                    && !StringUtils2.isBlank(cover.getUrl())) {
                                jsonObject.put("cover", cover.getUrl());
                            }

                            CEImage icon = NativeAdapter.this.nativeAd.getAdIcon();
                            if (icon != null && icon.getView() == null
                                    && !StringUtils2.isBlank(icon.getUrl())) {
                                jsonObject.put("icon1", icon.getUrl());
                            }

                            // The ad's own extra JSON becomes the object nested under EXTRA_KEY.
                            NativeAdapter.this.notifyLoaded(
                                    jsonObject,
                                    NativeAdapter.this.nativeAd.getExtra());
                        }
                    } catch (Throwable e) {
                        Logger4.log(e);
                    }
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (!destroyed) {
                        // A failure is reported as the load result and also to the ad listener.
                        // Only the first of these passes the request flag.
                        NativeAdapter.this.notifyLoadFailed(error, false);
                        NativeAdapter.this.dispatchAdFailed(error);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (!destroyed) {
                        NativeAdapter.this.dispatchAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    if (!destroyed) {
                        NativeAdapter.this.dispatchAdImpression();
                    }
                }

                @Override
                public void onAdMute() {
                    if (!destroyed) {
                        NativeAdapter.this.dispatchAdMute();
                    }
                }

                @Override
                public void onAdUnmute() {
                    if (!destroyed) {
                        NativeAdapter.this.dispatchAdUnmute();
                    }
                }

                @Override
                public void onAdStart() {
                    if (!destroyed) {
                        NativeAdapter.this.dispatchAdStart();
                    }
                }

                @Override
                public void onAdEnd() {
                    if (!destroyed) {
                        NativeAdapter.this.dispatchAdEnd();
                    }
                }

                @Override
                public void onAdProgress(long currentProgress, long maxProgress) {
                    if (!destroyed) {
                        NativeAdapter.this.dispatchAdProgress(currentProgress, maxProgress);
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
                            nativeEvent.requestAd(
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
        if(nativeEvent != null) {
            try {
                nativeEvent.onDestroy();
                nativeEvent = null;

                // The loaded ad is destroyed along with the event object. If either call throws,
                // releaseResources is skipped and destroyed stays false.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                nativeAd= null;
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
        // Null until an ad has loaded and again after destroy; otherwise the ad's media view.
        return nativeAd != null ? nativeAd.getMediaView() : null;
    }
}
