/*
 * Callback with a single no-argument onComplete method.
 */
package lornevia.theme;

public interface AdCompleteListener {
    void onComplete();
}
