/*
 * Receives a pipe name and the unparsed JSON string that DataPipeProxy.dispatch passes on.
 */
package lornevia.theme;

public interface DataPipeCallback {
    void onDataChanged(String pipeName, String jsonString);
}
