/*
 * The shared base for provider actions, which reads common settings from ActionParams, builds the
 * HTTP and VAST callbacks that subclasses pass to a session, and formats the result JSON for the
 * listener. The constructor copies url, callback name, data string, data, ext and inspector from
 * the params JSON. It sets initialized only if none of that threw, and the subclasses shown check
 * initialized before any network call. Outcomes go out through notifyListener, which tags them
 * with callbackName. The put*Result helpers add {"value": ...} objects, plus ext when it is
 * present.
 */
package lornevia.theme;

import com.torrobex.sdk.CustomEventError;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BaseAction {

    RequestSender httpSession = null;
    ResultListener listener = null;
    int providerIndex = 0;
    boolean initialized = false;

    public BaseAction(ActionParams params) {
        if (params == null) {
            Logger4.warn("[Error] Action params is null");
        } else {
            try {
                providerIndex = params.getProviderIndex();
                logger = params.getLogger();

                if (params.getParamsJson() != null) {
                    JSONObject data = params.getParamsJson();
                    url = data.optString("url");
                    // Missing keys give "" for url but null for callback and dataString, and a
                    // null callbackName makes both callbacks send an empty result object.
                    callbackName = data.optString("callback", null);
                    dataString = data.optString("dataString", null);
                    this.data = data.optJSONObject("data");
                    ext = data.optJSONObject("ext");
                    inspector = data.optJSONObject("inspector");
                }

                // This stays false if any read above throws, and the subclasses then skip their
                // request in execute.
                initialized = true;
            } catch (Throwable t) {
                ErrorReporter.report(logger, t);
            }
        }
    }

    String url;
    String callbackName;
    String dataString;

    JSONObject data;
    JSONObject ext;
    JSONObject inspector;

    JsonCallback httpCallback = null;
    VastCallback vastCallback = null;

    /**
     * Although declared after the constructor, these null initializers run before its body, so the
     * logger and the subclass-assigned callbacks are not reset.
     */
    EventDispatcher logger = null;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    JsonCallback createHttpCallback() {
        return new JsonCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                if (AppSettings.debugMode) {
                    try {
                        Logger4.debug(String.format(Locale.ENGLISH, "Provider [%d] end http (POST) : \n%s", providerIndex, resp.toString()));
                    } catch (Exception e) {
                        Logger4.error(e);
                    }
                }

                JSONObject data = new JSONObject();
                // With no callback name the listener is still called, but it gets an empty object
                // instead of the response.
                if (callbackName != null) {
                    try {
                        data.put("data", resp);
                        putOkResult(data);
                    } catch (Throwable t) {
                        ErrorReporter.report(logger, t);
                    }
                }

                notifyListener(data, null);
            }

            @Override
            public void onFailure(int statusCode) {
                if (AppSettings.debugMode) {
                    Logger4.warn("Provider [%d] end getting ad list : Error(%d)", providerIndex, statusCode);
                }

                JSONObject data = new JSONObject();
                if (callbackName != null) {
                    try {
                        // For example, a 500 status yields
                        // {"result":{"value":"FAIL"},"error":{"value":"500"}} plus ext if set.
                        putFailResult(data, statusCode);
                    } catch (Throwable t) {
                        ErrorReporter.report(logger, t);
                    }
                }

                notifyListener(data, null);
            }
        };
    }

    VastCallback createVastCallback() {
        return new VastCallback() {
            @Override
            public void onSuccess(JSONObject resp, String rawVAST) {
                if (AppSettings.debugMode) {
                    try {
                        Logger4.debug(String.format(Locale.ENGLISH, "Provider [%d] end http (VAST) : \n%s", providerIndex, resp.toString()));
                    } catch (Exception e) {
                        Logger4.error(e);
                    }
                }

                JSONObject data = new JSONObject();
                if (callbackName != null) {
                    try {
                        data.put("data", resp);
                        data.put("rawVAST", rawVAST);
                        putOkResult(data);
                    } catch (Throwable t) {
                        ErrorReporter.report(logger, t);
                    }
                }

                notifyListener(data, null);
            }

            @Override
            public void onFailure(int error, JSONObject resp) {
                if (AppSettings.debugMode) {
                    Logger4.warn("Provider [%d] end http (VAST) : Error (%d)\n", providerIndex, error);
                }

                JSONObject data = new JSONObject();
                if (callbackName != null) {
                    try {
                        // A null response body becomes an empty object, so data is still an object
                        // when the failure carried no body.
                        data.put("data", resp == null ? new JSONObject() : resp);
                        putFailResult(data, error);
                    } catch (Throwable t) {
                        ErrorReporter.report(logger, t);
                    }
                }

                notifyListener(data, null);
            }
        };
    }

    public abstract void execute();

    void putOkResult(JSONObject data) {
        if (data != null) {
            try {
                data.put("result", wrapValue("OK"));
                if (ext != null) {
                    data.put("ext", ext);
                }
            } catch (Throwable t) {
                ErrorReporter.report(logger, t);
            }
        }
    }

    void putFailResult(JSONObject data, int status) {
        if (data != null) {
            try {
                data.put("result", wrapValue("FAIL"));
                data.put("error", wrapValue(String.valueOf(status)));
                if (ext != null) {
                    data.put("ext", ext);
                }
            } catch (Throwable t) {
                ErrorReporter.report(logger, t);
            }
        }
    }

    void putErrorResult(JSONObject data, CustomEventError error) {
        if (data != null) {
            try {
                // The FAIL result is laid down first, then a detailed error object is nested
                // inside that same result object below.
                putFailResult(data, error.getErrorCode());

                JSONObject errorJson = new JSONObject();
                errorJson.put("code", error.getErrorCode());
                errorJson.put("detail_code", error.getDetailCode());

                String desc = error.getDescription();
                if (!StringUtils2.isBlank(desc)) {
                    // An 80-character description keeps its first 50 characters before form
                    // URL-encoding, which turns "Network timeout" into "Network+timeout". The
                    // encoded text can therefore exceed 50 characters, and blank text becomes "".
                    if (desc.length() > 50) {
                        desc = desc.substring(0, 50);
                    }
                    desc = URLEncoder.encode(desc, "UTF-8");
                } else {
                    desc = "";
                }

                errorJson.put("description", desc);

                // This relies on putFailResult having stored result, and if it did not, the throw
                // is reported and no detailed error is added.
                JSONObject resultJson = data.getJSONObject("result");
                resultJson.put("error", errorJson);
            } catch (Throwable t) {
                ErrorReporter.report(logger, t);
            }
        }
    }

    /**
     * Wraps a string as {"value": value} and returns an empty object if the put fails.
     */
    private JSONObject wrapValue(String value) {
        JSONObject data = new JSONObject();
        try {
            data.put("value", value);
        } catch (Throwable t) {
            ErrorReporter.report(logger, t);
        }

        return data;
    }

    /**
     * Listeners receive callbackName as the action name, and with no listener set the result is
     * dropped.
     */
    void notifyListener(JSONObject data, CacheEntry2 entry) {
        if (listener != null) {
            listener.onResult(callbackName, data, entry);
        }
    }

}
