/*
 * Hands each received string to the shared OuterAdsManager to load as a placement; the placement
 * argument is ignored.
 */
package lornevia.theme;

public class OuterAdsConfigHandler extends DataPipe {

    public OuterAdsConfigHandler(String channelId) {
        super(channelId);
    }

    @Override
    public void onData(String placement, String defaultValue) {
        OuterAdsManager.getInstance().loadPlacement(defaultValue);
    }
}
