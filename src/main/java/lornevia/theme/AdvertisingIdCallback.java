/*
 * Receives the outcome of an advertising-ID lookup: the ID, or failure.
 */
package lornevia.theme;

public interface AdvertisingIdCallback {
  void onSuccess(String advertisingId);

  void onFailed();
}
