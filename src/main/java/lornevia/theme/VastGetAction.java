/*
 * Fetches a VAST ad from url through VastActionParser, passing the inspector object, and reports
 * through the shared VAST callback. An uninitialized action does nothing on execute.
 */
package lornevia.theme;

import java.util.Locale;

public class VastGetAction extends BaseAction {

    public VastGetAction(ActionParams params) {
        super(params);
        httpSession = params.getHttpSession();
        vastCallback = createVastCallback();
    }

    @Override
    public void execute() {
        if (AppSettings.debugMode) {
            Logger4.debug(String.format(Locale.ENGLISH, "Provider [%d] start http (VAST-GET) : %s (Init: %s)", providerIndex, url, initialized));
        }

        if (initialized) {
            VastActionParser.fetchAd(httpSession, url, inspector, vastCallback);
        }
    }
}
