package lornevia.theme;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataPipeRegistry {

    /**
     * Eagerly created singleton. Pipes are kept in insertion order, and a pipe added twice is
     * registered and loaded twice.
     */
    private static DataPipeRegistry INSTANCE = new DataPipeRegistry();
    /** The pipes whose data the data-pipe server is asked for. */
    private static final Set<String> fetched = new HashSet<>();
    List<DataPipe> pipes = new ArrayList<>();

    private DataPipeRegistry() {
    }

    public static DataPipeRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the data-pipe server for the pipe's data, once per pipe; DataPipeProxy hands it to the
     * pipe's listeners. False when the pipe was asked for already.
     */
    public static synchronized boolean register(String pipeName, ConfigCallback callback) {
        if (!fetched.add(pipeName)) {
            return false;
        }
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
