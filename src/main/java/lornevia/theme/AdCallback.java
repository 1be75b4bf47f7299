/*
 * Receives the outcome of an ad request: an integer error code or ad data.
 */
package lornevia.theme;

public interface AdCallback {
    void onErrorCode(int errorCode);
    void onAdReceived(AdData2 ad);
}
