package lornevia.theme;

/**
 * Tells the app's log that a campaign is ready to be shown.
 */
public final class AdReadyNotifier {
    private AdReadyNotifier() {
    }

    public static void onAdReady(AdContext adContext, EventDispatcher dispatcher, AdData2 ad) {
        Logger4.log(AppSettings.apiName, "Campaign %s (%s) is ready", ad.getCampaignId(), ad.getName());
    }
}
