/*
 * SplashAdController reports through onError: 0 means no ad, 1 means ready.
 */
package lornevia.theme;

public interface SplashAdListener {

    void onFinish(boolean hasAd);

    void onError(int errorCode);
}
