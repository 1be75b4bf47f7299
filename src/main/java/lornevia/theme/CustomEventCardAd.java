/*
 * Adapts a card custom event, created by reflection from the request's class name, to the
 * CustomEventAdapter flow. requestAd builds a listener that relays load, failure, click,
 * impression and playback callbacks to the adapter's notify and dispatch methods, then starts the
 * card request on the main thread. Each callback is ignored while the inherited destroyed flag is
 * true. A successful load stores the returned view for getView. When reflection gave no card,
 * requestAd and destroy report a reflection error instead.
 */
package lornevia.theme;

import android.view.View;

import com.torrobex.sdk.CECustomEventCard;
import com.torrobex.sdk.CECustomEventCardListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class CustomEventCardAd extends CustomEventAdapter {
    CECustomEventCard card = null;
    View adView = null;
    public CustomEventCardAd(CustomEventRequest customEventRequest) {
        super(customEventRequest);
        // A null result is not handled here; requestAd and destroy check card and report a
        // reflection error for it.
        card = (CECustomEventCard)  ReflectionFactory.createInstance(CECustomEventCard.class, sdkPackageName, customEventRequest.getClassName());
    }

    @Override
    public View getView() {
        // Null until a load succeeds with a non-null view, and null again after a successful
        // destroy.
        return adView;
    }

    @Override
    public void requestAd() {
        if (card != null) {
            final CECustomEventCardListener listener = new CECustomEventCardListener() {
                @Override
                public void onAdLoaded(final View view, final JSONObject impr) {
                    if (!destroyed) {
                        // A load without a view is reported as an error rather than announced, so
                        // notifyLoaded only ever follows a usable view.
                        if (view == null) {
                            reportErrorMessage(INVALID_VIEW_MESSAGE);
                        } else {
                            adView = view;
                            // The first argument is a fresh empty object; the impression data
                            // comes from the card.
                            notifyLoaded(new JSONObject(), impr);
                        }
                    }
                }

                @Override
                public void onAdFailed(CustomEventError customEventError) {
                    if (!destroyed) {
                        // The failure goes to notifyLoadFailed first, with false as its second
                        // argument, then to dispatchAdFailed.
                        notifyLoadFailed(customEventError, false);
                        dispatchAdFailed(customEventError);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (!destroyed) {
                        dispatchAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    if (!destroyed) {
                        dispatchAdImpression();
                    }
                }

                @Override
                public void onAdMute() {
                    if (!destroyed) {
                        dispatchAdMute();
                    }
                }

                @Override
                public void onAdUnmute() {
                    if (!destroyed) {
                        dispatchAdUnmute();
                    }
                }

                @Override
                public void onAdStart() {
                    if (!destroyed) {
                        dispatchAdStart();
                    }
                }

                @Override
                public void onAdEnd() {
                    if (!destroyed) {
                        dispatchAdEnd();
                    }
                }

                @Override
                public void onAdProgress(long l, long l1) {
                    if (!destroyed) {
                        dispatchAdProgress(l, l1);
                    }
                }
            };

            // card is checked again inside the runnable because destroy may clear it before the
            // posted task runs; an interrupted thread also skips the request.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (card != null && !Thread.currentThread().isInterrupted()) {
                            card.requestAd(context, listener, adSize, localExtras, serverExtras);
                        }
                    } catch (Throwable t) {
                        reportApiError();
                        Logger4.logException(t);
                    }
                }
            });



        } else {
            reportReflectionError();
        }
    }

    @Override
    public void destroy() {
        // card and adView are cleared and releaseResources runs only when onDestroy returns
        // normally; if onDestroy throws, the exception is logged and those steps are skipped.
        if (card != null) {
            try {
                card.onDestroy();
                card = null;
                adView = null;
                super.releaseResources();
            } catch (Throwable t) {
                Logger4.logException(t);
            }
        } else {
            reportReflectionError();
        }
    }
}
