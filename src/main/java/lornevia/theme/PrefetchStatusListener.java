/*
 * Listener for prefetch status codes and for a campaign becoming ready.
 */
package lornevia.theme;

public interface PrefetchStatusListener {
    void onStatusChanged(int code);

    void onCampaignReady(AdData2 ad);

}
