/*
 * Callback with no arguments, signalling that some operation has finished.
 */
package lornevia.theme;

public interface Callback2 {
    void onFinished();
}
