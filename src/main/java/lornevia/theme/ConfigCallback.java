package lornevia.theme;

/**
 * Told when a data pipe's data arrives: the pipe's id and its JSON.
 */
public interface ConfigCallback {

    void onDataArrive(String category, String data);
}
