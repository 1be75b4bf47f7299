/*
 * Callback with no arguments; VpaidWebPlayer fires it on rewind.
 */
package lornevia.theme;

public interface OnVideoEndListener {
    void onVideoEnd();
}
