/*
 * Passes each received string to OuterAdsManager's loadPlacementWithFlag with the flag set to
 * true, where OuterAdsConfigHandler calls loadPlacement.
 */
package lornevia.theme;

public class ThemeManagerConfigHandler extends DataPipe {

    public ThemeManagerConfigHandler(String channelId) {
        super(channelId);
    }

    @Override
    public void onData(String placement, String defaultValue) {
        OuterAdsManager.getInstance().loadPlacementWithFlag(defaultValue, true);
    }
}
