/*
 * Notifications a countdown view sends on taps and when it ends.
 */
package lornevia.theme;

public interface CountdownCallback {
    void onTap();

    void onFinish();
}
