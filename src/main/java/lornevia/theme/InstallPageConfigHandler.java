/*
 * Passes each received install page string to DataPipeConfig2 to parse and store; the placement
 * argument is ignored.
 */
package lornevia.theme;

public class InstallPageConfigHandler extends DataPipe {

    public InstallPageConfigHandler(String channelId) {
        super(channelId);
    }

    @Override
    public void onData(String placement, String defaultValue) {
        DataPipeConfig2.parseInstallPageData(defaultValue);
    }
}
