/*
 * Immutable pair of an advertising ID and its limit-ad-tracking flag; the package-private
 * constructor keeps creation inside this package.
 */
package lornevia.theme;

public final class AdvertisingIdInfo {
  private final String advertisingId;
  private final boolean limitAdTrackingEnabled;

  AdvertisingIdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
    this.advertisingId = advertisingId;
    this.limitAdTrackingEnabled = limitAdTrackingEnabled;
  }

  public String getAdvertisingId() {
    return this.advertisingId;
  }

  public boolean isLimitAdTrackingEnabled() {
    return this.limitAdTrackingEnabled;
  }
}
