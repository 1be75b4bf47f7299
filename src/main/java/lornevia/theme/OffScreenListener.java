/*
 * Notified by AdViewTracker when the off-screen timeout ends the ad's current showing.
 */
package lornevia.theme;

public interface OffScreenListener
{
    void onOffScreen();
}
