/*
 * Stores each received string unparsed in DataPipeConfig2; decoding waits until
 * loadRecallNotificationModel runs.
 */
package lornevia.theme;

public class RecallNotificationConfigHandler extends DataPipe {

    public RecallNotificationConfigHandler(String channelId) {
        super(channelId);
    }

    @Override
    public void onData(String placement, String defaultValue) {
        DataPipeConfig2.saveRecallNotificationModel(defaultValue);
    }
}
