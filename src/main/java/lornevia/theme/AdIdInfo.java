/*
 * Immutable pair of an advertising identifier, which may be null, and a limit-ad-tracking flag,
 * built by AdvertisingIdFetcher.
 */
package lornevia.theme;

public class AdIdInfo {
    private final String advertisingId;
    private final boolean limitAdTracking;

    public AdIdInfo(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean getLimitAdTracking() {
        return limitAdTracking;
    }
}
