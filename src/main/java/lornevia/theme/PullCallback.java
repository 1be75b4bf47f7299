/*
 * Notified by TcppPullListener each time a pulled ad is written to the ad cache.
 */
package lornevia.theme;

public interface PullCallback {
	void onAdReady();
}
