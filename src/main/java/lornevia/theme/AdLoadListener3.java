/*
 * Reports an ad load outcome with its event and slot id.
 */
package lornevia.theme;

public interface AdLoadListener3 {
    void onAdLoadResult(AdData2 ad, CallbackEvent event, String slotId);
}
