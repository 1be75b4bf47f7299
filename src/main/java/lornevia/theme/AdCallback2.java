/*
 * Receives ad event data and release notices, and exposes the placement settings.
 */
package lornevia.theme;

public interface AdCallback2
{
    public void onEvent(AdData2 data);

    public void onRelease();

    public PlacementSettings getSettings();
}
