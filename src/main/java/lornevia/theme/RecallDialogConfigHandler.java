/*
 * Passes each received recall dialog string to DataPipeConfig2, which stores only its switch.
 */
package lornevia.theme;

public class RecallDialogConfigHandler extends DataPipe {

    public RecallDialogConfigHandler(String channelId) {
        super(channelId);
    }

    @Override
    public void onData(String placement, String defaultValue) {
        DataPipeConfig2.parseRecallDialogData(defaultValue);
    }
}
