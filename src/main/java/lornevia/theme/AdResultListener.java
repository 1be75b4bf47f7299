/*
 * Reports an ad result with a load flag and a slot id.
 */
package lornevia.theme;

public interface AdResultListener {
    void onAdResult(AdData2 ad, boolean isLoad, String slotId);
}
