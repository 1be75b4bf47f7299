package lornevia.theme;

import java.util.Locale;

// VAST(POST) 방식으로 http요청을 보내는 광고네트워크 클라스이다.
public class VastPostProvider extends BaseAction {
    /**
     * The session comes from the action params, so this request shares it with the caller.
     */
    public VastPostProvider(ActionParams actionParams) {
        super(actionParams);
        httpSession = actionParams.getHttpSession();

        vastCallback = createVastCallback();
    }

    @Override
    public void execute() {
        if (AppSettings.debugMode) {
            Logger4.info(String.format(Locale.ENGLISH,
                    "Provider [%d] start http (VAST-POST) : %s ==> %s (Init: %s)",
                    providerIndex, url, dataString, initialized));
        }

        // Nothing is fetched while initialized is false; dataString is handed to fetchAdXml along
        // with url.
        if (initialized) {
            VastActionParser.fetchAdXml(httpSession, url, this.inspector, vastCallback, dataString);
        }
    }
}
