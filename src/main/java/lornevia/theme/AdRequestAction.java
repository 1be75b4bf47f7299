/*
 * Requests an ad through a custom-event adapter and reports the first of load, load failure or
 * timeout. The constructor builds a CustomEventRequest from ActionParams and picks an adapter by
 * ad type. setListener hooks a LoadListener into that adapter, and execute starts the request and
 * arms a timeout on the handler. The first outcome to arrive sets finished and detaches the
 * adapter's listener, so later outcomes are dropped. A successful load hands the adapter itself to
 * the caller inside a CacheEntry2.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CustomEventError;

import java.util.Locale;

import org.json.JSONObject;

public class AdRequestAction extends BaseAction {

    CustomEventAdapter adProvider;

    private LoadListener adCallback;
    private long timeoutMillis = 1000 * 60;

    boolean finished = false;

    public AdRequestAction(ActionParams params) {
        super(params);

        timeoutMillis = params.getTimeout();

        Context context = params.getContext();
        JSONObject localExtras = params.getLocalExtra();

        CustomEventRequest request = new CustomEventRequest();
        request.setContext(context);
        request.setLocalExtras(localExtras);
        request.setClassName(params.getClassName());
        request.setServerExtras(params.getServerExtra());
        // handler and timeoutRunnable are field initializers, which Java runs after super(params)
        // and before this body, so handler is already non-null here.
        request.setHandler(handler);
        request.setTestMode(params.isVideo());

        // Ad size
        if (context != null) {
            int width = -2;
            int height = -2;
            if (localExtras != null) {
                // For example, localExtras {"ceadsize_width":320} gives width 320 and height -2. A
                // non-int width makes getInt throw and leaves both at -2, while a bad height keeps
                // the width already parsed.
                try {
                    width = localExtras.has("ceadsize_width") ?
                                                localExtras.getInt("ceadsize_width") : width;
                    height = localExtras.has("ceadsize_height") ?
                                                localExtras.getInt("ceadsize_height") : height;
                } catch (Exception e) {
                    Logger4.error(e);
                }
            }

            CEAdSize adSize = new CEAdSize(context, width, height);
            request.setAdSize(adSize);
        }

        String type = params.getType();
        if (type != null) {
            // An unlisted type leaves adProvider null, so setListener installs nothing and execute
            // reports error 202 at once.
            switch (type) {
                case "NATIVE":
                    adProvider = new NativeAdapter(request);
                    break;

                case "SPLASH":
                    adProvider = new InterstitialAdapter(request);
                    break;

                case "REWARDED_VIDEO":
                    adProvider = new RewardedVideoAdapter(request);
                    break;

                case "INSTREAM_VIDEO":
                    adProvider = new InStreamAdapter(request);
                    break;

                case "CARD":
                    adProvider = new CustomEventCardAd(request);
                    break;

                default:
                    Logger4.warn("unsupported action type[" + type + "]");
                    break;
            }
        }
    }

    Handler handler = new MainHandler();

    @Override
    public void setListener(ResultListener listener) {
        super.setListener(listener);

        // Outcomes reach this action through the LoadListener installed here, so this must run
        // before execute, as it does in ActionFactory's constructor.
        if (adProvider != null) {
            adCallback = new LoadListener() {
                @Override
                public void onLoaded(JSONObject data) {
                    try {
                        if (!finished) {
                            // Cancelling the pending timeout stops it from reporting a second
                            // result after this one.
                            handler.removeCallbacks(timeoutRunnable);

                            JSONObject result = new JSONObject();
                            try {
                                result.put("data", data);
                            } catch (Exception e) {
                                Logger4.error(e);
                            }

                            deliverResult(result);
                        }
                    } catch (Exception e) {
                        Logger4.error(e);
                    }
                }

                @Override
                public void onLoadFailed(CustomEventError error) {
                    try {
                        if (!finished) {
                            handler.removeCallbacks(timeoutRunnable);
                            deliverError(error);
                        }
                    } catch (Exception e) {
                        Logger4.error(e);
                    }
                }
            };

            adProvider.setLoadListener(adCallback);
        }
    }

    @Override
    public void execute() {
        if (AppSettings.debugMode) {
            Logger4.debug(String.format(Locale.ENGLISH, "Provider [%d] start requestAd : (Init: %s)", providerIndex, initialized));
        }

        handler.removeCallbacks(timeoutRunnable);
        if (adProvider != null) {
            // Start request
            adProvider.requestAd();

            // Start timer
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        } else {
            deliverError(new CustomEventError(202));
        }
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!finished) {
                    if (AppSettings.debugMode) {
                        Logger4.warn("provider[" + providerIndex + "] request ad timeout");
                    }

                    // Timeout error
                    deliverError(new CustomEventError(201));
                }
            } catch (Exception e) {
                Logger4.error(e);
            }
        }
    };

    /**
     * This sends {"data":..., "result":{"value":"OK"}, "ext":...} with a cache entry whose value
     * is the loaded adapter, and whose dispose does nothing.
     */
    final void deliverResult(JSONObject data) {
        putOkResult(data);

        notifyListener(data, new CacheEntry2() {
            @Override
            public void dispose() {
                // Nothing to do
            }

            @Override
            public Object getValue() {
                return adProvider;
            }
        });

        finish();
    }

    private void deliverError(CustomEventError error) {
        JSONObject data = new JSONObject();
        putErrorResult(data, error);
        notifyListener(data, null);
        finish();
    }

    /**
     * Detaching the load listener stops the adapter from calling back into this action after it
     * has finished.
     */
    private void finish() {
        finished = true;

        if (adProvider != null) {
            adProvider.setLoadListener((LoadListener) null);
        }
    }
}
