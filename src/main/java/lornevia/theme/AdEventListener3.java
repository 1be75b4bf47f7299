/*
 * Callback interface that receives one AdEvent per call.
 */
package lornevia.theme;

public interface AdEventListener3 {
    void onAdEvent(AdEvent event);
}
