/*
 * Passes each received recall page string to DataPipeConfig2 to parse and store; the placement
 * argument is ignored.
 */
package lornevia.theme;

public class RecallPageConfigHandler extends DataPipe{

    public RecallPageConfigHandler(String channelId) {
        super(channelId);
    }

    @Override
    public void onData(String placement, String defaultValue) {
        DataPipeConfig2.parseRecallPageData(defaultValue);
    }
}
