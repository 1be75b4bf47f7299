package lornevia.theme;

/**
 * The grid's data pipe: keeps its payload in GridPrefs, where RemoteConfig reads the grid's
 * switches and times.
 */
public class GridConfigHandler extends DataPipe {

    public GridConfigHandler(String channelId) {
        super(channelId);
    }

    @Override
    public void onData(String placement, String defaultValue) {
        GridPrefs.setDataPipe(GridAdScheduler.getContext(), defaultValue);
    }
}
