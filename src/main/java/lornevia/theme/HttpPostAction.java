/*
 * Posts the params' data object as JSON to url and reports through the shared HTTP callback. data
 * is null when the params JSON lacks it, and an uninitialized action sends nothing.
 */
package lornevia.theme;

import java.util.Locale;

public class HttpPostAction extends BaseAction {

    public HttpPostAction(ActionParams params) {
        super(params);
        httpSession = params.getHttpSession();
        httpCallback = createHttpCallback();
    }

    @Override
    public void execute() {
        if (AppSettings.debugMode) {
            Logger4.debug(String.format(Locale.ENGLISH, "Provider [%d] start http (POST) : %s ==> %s (Init: %s)", providerIndex, url, data != null ? data.toString() : "null", initialized));
        }

        if (initialized) {
            httpSession.postJson(url, data, httpCallback);
        }
    }
}
