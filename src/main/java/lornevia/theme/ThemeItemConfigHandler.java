/*
 * Passes each received theme item string to DataPipeConfig2 to parse and store; the placement
 * argument is ignored.
 */
package lornevia.theme;

public class ThemeItemConfigHandler extends DataPipe {

    public ThemeItemConfigHandler(String channelId) {
        super(channelId);
    }

    @Override
    public void onData(String placement, String defaultValue) {
        DataPipeConfig2.parseThemeItemData(defaultValue);
    }
}
