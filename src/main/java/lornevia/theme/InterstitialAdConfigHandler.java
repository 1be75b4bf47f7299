/*
 * Passes each received interstitial config string to DataPipeConfig2 to parse and store; the
 * placement argument is ignored.
 */
package lornevia.theme;

public class InterstitialAdConfigHandler extends DataPipe {

    public InterstitialAdConfigHandler(String channelId) {
        super(channelId);
    }

    @Override
    public void onData(String placement, String defaultValue) {
        DataPipeConfig2.parseInterstitialAdData(defaultValue);
    }
}
