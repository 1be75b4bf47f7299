/*
 * Callback with one method, called when an operation completes.
 */
package lornevia.theme;

public interface SimpleCallback {
    void onComplete();
}
