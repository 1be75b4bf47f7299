/*
 * Event kinds that SdkController passes to its ad-load listener.
 */
package lornevia.theme;

public enum CallbackEvent {
   PROFILE_READY,
   NETWORK_CHANGE
}
