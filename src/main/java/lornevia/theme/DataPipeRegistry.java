package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

public class DataPipeRegistry {

    /**
     * Eagerly created singleton. Pipes are kept in insertion order, and a pipe added twice is
     * registered and loaded twice.
     */
    private static DataPipeRegistry INSTANCE = new DataPipeRegistry();
    List<DataPipe> pipes = new ArrayList<>();

    private DataPipeRegistry() {
    }

    public static DataPipeRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the data-pipe server for the pipe's data; DataPipeProxy hands it to the pipe's
     * listeners when it arrives.
     */
    public static boolean register(String pipeName, ConfigCallback callback) {
        DataPipeUtils.fetch(pipeName);
        return true;
    }

    public void add(DataPipe pipe) {
        pipes.add(pipe);
    }

    /**
     * Only pipes added before this call get listeners.
     */
    public void registerAll() {
        for (DataPipe pipe : pipes) {
            pipe.register();
        }
    }

    public void loadAll() {
        for (DataPipe pipe : pipes) {
            pipe.loadCached();
        }
    }

}
