/*
 * Turns a provider's JSON instruction into one runnable action and forwards its outcome to the
 * caller. The constructor reads retValue.action and picks a no-op, an HTTP or VAST fetch, or a
 * custom-event ad request. It fills an ActionParams with just the fields that choice reads.
 * Unknown values, null input or a parse exception fall back to a NoOpAction. The action's
 * ResultListener is then bridged to the given ActionResultCallback, and nothing is sent until
 * execute is called.
 */
package lornevia.theme;

import android.content.Context;

import org.json.JSONObject;

public class ActionFactory {

	private BaseAction action = null;

	/**
	 * Parsing happens eagerly here, so malformed input only shows as a reported error now and a
	 * null result once execute runs.
	 */
	ActionFactory(
        final Context context,
	    final RequestSender session,
		final int providerIdx,
		final JSONObject json,					// input json for action parser
		final ActionResultCallback callback,			// return json and cache entry
		final EventDispatcher logger
	) {
        ActionParams params = new ActionParams();
        params.setProviderIndex(providerIdx);
        params.setLogger(logger);

        try {
            if (json != null) {
                // fetch action data
                JSONObject data = json.getJSONObject("retValue");
                String act = data.getString("action");
                // This must be set before any action is built, because the BaseAction constructor
                // reads url, callback, data, ext and inspector from it.
                params.setParamsJson(data);

				if (act.equals("NOP")) {
                    action = new NoOpAction(params);
				}

                else if (act.equals("HTTP")) {
                    // The HTTP and VAST actions copy the session in their constructors, so it is
                    // set before dispatching on method and type.
                    params.setHttpSession(session);

					String method = data.getString("method");
                    String type = data.getString("type");
                    if (type.equals("JSON")) {
						if (method.equals("GET")) {
                            action = new HttpGetAction(params);
						}
						else if (method.equals("POST")) {
                            action = new HttpPostAction(params);
						}
						else {
                            if (AppSettings.debugMode) {
                                Logger4.warn("Provider [%d] failed to handle callback: Unknown http method %s", providerIdx, method);
                            }
						}
                    }
                    else if (type.equals("VAST")) {
                        if (method.equals("GET")) {
                            action = new VastGetAction(params);
                        }
                        else if (method.equals("POST")) {
                            action = new VastPostProvider(params);
                        }
                        else {
                            if (AppSettings.debugMode) {
                                Logger4.warn("Provider [%d] failed to handle vast callback: Unknown http method %s", providerIdx, method);
                            }
                        }
                    }
                    else {
                        if (AppSettings.debugMode) {
                            Logger4.warn("Provider [%d] failed to handle type: %s", providerIdx, type);
                        }
                    }
                }

                else if (act.equals("CUSTOM_EVENT")) {
                    params.setContext(context);

                    params.setType(data.getString("type"));
                    // optJsonObject turns a missing or non-object extra into an empty object, so
                    // this path never hands AdRequestAction null extras.
                    params.setLocalExtra(optJsonObject(data, "local_extra"));
                    params.setServerExtra(optJsonObject(data, "server_extra"));
                    // This defaults to 60000 ms when the key is absent, matching ActionParams' own
                    // default.
                    params.setTimeout(data.optLong("timeout", 1000 * 60));
                    params.setClassName(data.getString("class_name"));
                    params.setVideo(data.optBoolean("is_video_ad", false));

                    action = new AdRequestAction(params);
                }

                else {
                    if (AppSettings.debugMode) {
                        Logger4.warn("Provider [%d] failed to handle action: %s", providerIdx, act);
                    }
                }
            }
            else {
                if (AppSettings.debugMode) {
                    Logger4.warn("Init failed json data is null");
                }
            }

			// new action processor
			if (action == null) {
                action = new NoOpAction(params);
			}
		}
		catch (Throwable t) {
            action = new NoOpAction(params);
			ErrorReporter.report(logger, t);
		}

		if (action != null) {
			// A null callback silently drops every result.
			action.setListener(new ResultListener() {
				@Override
				public void onResult(String behavior, JSONObject data, CacheEntry2 entry) {
					if (callback != null) {
						callback.onResult(behavior, data, entry);
					}
				}
			});
		}
	}

	public void execute() {
		if (action != null) action.execute();
		else if (AppSettings.debugMode) {
            Logger4.warn("[Error] No action processor be created");
		}
	}

    private JSONObject optJsonObject(JSONObject json, String name) {
        JSONObject result = json.optJSONObject(name);
        return result == null ? new JSONObject() : result;
    }
}
