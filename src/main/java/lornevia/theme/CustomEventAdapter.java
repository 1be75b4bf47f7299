/*
 * Base for the ad adapters below: each wraps an SDK custom event object and turns its callbacks
 * into two streams. The constructor copies the request's context, size, test flag, callback
 * handler and extras, and a subclass's requestAd then runs the SDK call on the main thread. The
 * single load outcome passes through acquireRequest to the LoadListener, posted on the request's
 * handler. Repeated ad events go through the dispatch methods to the CardEventListener on the main
 * looper. releaseResources sets destroyed and nulls the shared state, and subclass listeners check
 * destroyed before forwarding anything.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CustomEventError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each subclass here creates its SDK object by reflection in its constructor and calls
 * releaseResources from destroy. The fields are package-visible so their listeners and posted
 * runnables can read them.
 */
public abstract class CustomEventAdapter {
    /**
     * Key under which notifyLoaded nests the SDK's extras in the JSON handed to onLoaded.
     */
    static String EXTRA_KEY = "custom_event_extra";
    static String REFLECTION_ERROR_MESSAGE = "custom event reflection exception";
    static String API_ERROR_MESSAGE = "custom event api exception";
    static String INVALID_VIEW_MESSAGE = "custom event return invalid view";
    static String INVALID_NATIVE_AD_MESSAGE = "custom event return invalid native ad";

    /**
     * Codes used by reportReflectionError and reportApiError. MESSAGE_ERROR_CODE is the second
     * value reportErrorMessage passes along with code 101.
     */
    static int REFLECTION_ERROR_CODE = 203;
    static int API_ERROR_CODE = 204;
    static int MESSAGE_ERROR_CODE = 1;

    /**
     * Handler from the request that runs LoadListener callbacks. It is nulled by releaseResources,
     * after which acquireRequest returns false.
     */
    private Handler callbackHandler = null;
    CEAdSize adSize;

    LoadListener loadListener = null;
    /**
     * Receives repeated ad events through the dispatch methods. Each posted runnable checks it for
     * null when it runs, not when it is posted.
     */
    CardEventListener adListener;
    private Boolean testMode = false;
    /**
     * Set by the first acquireRequest and never reset, so at most one load outcome passes
     * acquireRequest per adapter.
     */
    private AtomicBoolean requestFlag = new AtomicBoolean(false);
    /**
     * Posts to the main looper for runOnMainThread and every dispatch method. It is null after
     * releaseResources, so dispatching after that throws NullPointerException to the caller.
     */
    private Handler mainThreadHandler = new MainHandler(Looper.getMainLooper());

    Context context;
    /**
     * Mutable copies of the request's JSON extras, handed to the SDK's requestAd; they are empty
     * when copying failed.
     */
    Map<String, Object> serverExtras;
    Map<String, Object> localExtras;

    /**
     * Package prefix that ReflectionFactory joins with the request's class name to find the SDK
     * class.
     */
    String sdkPackageName = "com.torrobex.sdk";
    /**
     * Set by releaseResources; subclass listeners drop callbacks once it is true.
     */
    boolean destroyed = false;

    public CustomEventAdapter(CustomEventRequest ceRequest) {
        this.context = ceRequest.getContext();
        this.adSize = ceRequest.getAdSize();
        this.testMode = ceRequest.isTestMode();

        this.callbackHandler = ceRequest.getHandler();
        this.serverExtras = new HashMap<String, Object>();
        this.localExtras = new HashMap<String, Object>();

        JSONObject serverExtras = ceRequest.getServerExtras();
        JSONObject localExtras = ceRequest.getLocalExtras();

        // One try covers both loops. A null serverExtras throws before localExtras is read, which
        // leaves both maps empty, and the exception is only logged.
        try {
            Iterator<String> iterator = serverExtras.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                this.serverExtras.put(key, serverExtras.get(key));
            }

            iterator = localExtras.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                this.localExtras.put(key, localExtras.get(key));
            }
        } catch (Exception e) {
            Logger4.log(e);
        }
    }

    public abstract void requestAd();
    public abstract void destroy();
    public abstract View getView();

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdListener(CardEventListener adListener) {
        this.adListener = adListener;
    }

    /**
     * For failures the adapter finds itself. It takes the request flag first, so it passes
     * system=true, since a second acquireRequest inside notifyLoadFailed would return false.
     */
    void reportErrorMessage(String errorMessage) {
        if (acquireRequest()) {
            CustomEventError error = new CustomEventError(101,
                    MESSAGE_ERROR_CODE, errorMessage);
            notifyLoadFailed(error, true);
        }
    }

    void reportApiError() {
        if (acquireRequest()) {
            CustomEventError error = new CustomEventError(API_ERROR_CODE,
                    API_ERROR_MESSAGE);
            notifyLoadFailed(error, true);
        }
    }

    void reportReflectionError() {
        if (acquireRequest()) {
            CustomEventError error = new CustomEventError(REFLECTION_ERROR_CODE,
                    REFLECTION_ERROR_MESSAGE);
            notifyLoadFailed(error, true);
        }
    }

    /**
     * Delivers the single success result: adObject, or an empty object when it is null, with
     * extras nested under EXTRA_KEY. For example, adObject {"cover":"u"} with extras {"a":1}
     * reaches onLoaded as {"cover":"u","custom_event_extra":{"a":1}}.
     */
    void notifyLoaded(final JSONObject adObject, final JSONObject extras) {
        if (acquireRequest()) {
            runOnCallbackHandler(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = adObject != null ? adObject : new JSONObject();

                        // A failed put is logged, and the object is still delivered without the
                        // extras.
                        try {
                            if (extras != null) {
                                jsonObject.put(EXTRA_KEY, extras);
                            }
                        } catch (JSONException e) {
                            Logger4.log(e);
                        }
                        // loadListener is read when the runnable runs. If releaseResources cleared
                        // it in between, the NullPointerException is caught and nothing is
                        // delivered.
                        loadListener.onLoaded(jsonObject);
                        // Cleared after delivery so the listener is called only once and no longer
                        // held.
                        loadListener = null;
                    } catch (Exception e) {
                        Logger4.log(e);
                    }
                }
            });
        }
    }

    /**
     * system is true when the caller already holds the request flag. When it is false, the error
     * came from the SDK, so this method takes the flag itself and normalizes the code.
     */
    void notifyLoadFailed(final CustomEventError error, boolean system) {
        final CustomEventError finalError;
        if (system || acquireRequest()) {
            int code = error.getErrorCode();
            // SDK codes outside 101..105 are wrapped: code 42 becomes CustomEventError(101, 42,
            // "Undefined error code"), while 103 passes through unchanged. Adapter-made errors
            // skip this step, so 203 and 204 keep their codes.
            if (!system && (code < 101 || code > 105)) {
                finalError = new CustomEventError(101, code, "Undefined error code");
            } else {
                finalError = error;
            }
            runOnCallbackHandler(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadListener.onLoadFailed(finalError);
                        loadListener = null;
                    } catch (Exception e) {
                        Logger4.log(e);
                    }
                }
            });
        }
    }

    /**
     * Subclasses start the SDK request through this. If posting throws, for example because
     * releaseResources nulled the handler, the load fails with the API error.
     */
    void runOnMainThread(Runnable runnable) {
        try {
            mainThreadHandler.post(runnable);
        } catch (Throwable e) {
            reportApiError();
            Logger4.log(e);
        }
    }

    /**
     * Exceptions from posting, including a null handler after releaseResources, are logged and the
     * callback is dropped.
     */
    private void runOnCallbackHandler(Runnable runnable) {
        try {
            callbackHandler.post(runnable);
        } catch (Exception e) {
            Logger4.log(e);
        }
    }

    // Only the first load result is delivered; later calls return false.
    boolean acquireRequest() {
        // compareAndSet runs first, so the flag is spent even when the listener or handler is
        // null, and then no result is delivered at all.
        return requestFlag.compareAndSet(false, true) && loadListener != null && callbackHandler != null;
    }

    /**
     * Expects a single call: the maps are cleared before they are nulled, so a second call throws
     * NullPointerException. Subclass destroy methods null their SDK object first, which sends a
     * repeated destroy to reportReflectionError instead.
     */
    public void releaseResources() {
        destroyed = true;

        context = null;
        adSize = null;
        callbackHandler = null;
        loadListener = null;

        serverExtras.clear();
        serverExtras = null;

        localExtras.clear();
        localExtras = null;

        mainThreadHandler = null;
    }

    /**
     * Returns the test flag copied from the request in the constructor.
     */
    public boolean isTestMode() {
        return testMode;
    }

    /**
     * Each dispatch method posts to the main looper and checks adListener when the runnable runs.
     * Throwables from the listener are printed, not rethrown. These calls throw if made after
     * releaseResources, because mainThreadHandler is then null.
     */
    protected void dispatchAdFailed(final CustomEventError error) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdFailed(error);
                    }
                } catch(Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void dispatchAdClicked() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void dispatchAdImpression() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdImpression();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void dispatchAdMute() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdMute();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void dispatchAdUnmute() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdUnmute();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void dispatchAdStart() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdStart();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void dispatchAdEnd() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdEnd();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Progress values are forwarded unchanged, with no range check.
     */
    protected void dispatchAdProgress(final long currentProgress, final long maxProgress) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdProgress(currentProgress, maxProgress);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void dispatchAdShown() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdShown();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The SDK's dismissed event reaches the ad listener as onAdHidden.
     */
    protected void dispatchAdDismissed() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdHidden();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The rewarded event reaches the ad listener as onAdRelease, with no reward details.
     */
    protected void dispatchAdRewarded() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdRelease();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
