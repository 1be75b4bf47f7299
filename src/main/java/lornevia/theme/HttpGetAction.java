/*
 * Fetches JSON from the params url with GET and reports through the shared HTTP callback. If the
 * base constructor failed, execute sends nothing and this action never calls the listener.
 */
package lornevia.theme;

import java.util.Locale;

public class HttpGetAction extends BaseAction {

    public HttpGetAction(ActionParams params) {
        super(params);
        httpSession = params.getHttpSession();
        httpCallback = createHttpCallback();
    }

    @Override
    public void execute() {
        if (AppSettings.debugMode) {
            Logger4.debug(String.format(Locale.ENGLISH, "Provider [%d] start http (GET) : %s (Init: %s)", providerIndex, url, initialized));
        }

        if (initialized) {
            httpSession.getJson(url, "", httpCallback);
        }
    }
}
