/*
 * Receives the tracker's token when an impression or a viewable impression is first counted in a
 * showing.
 */
package lornevia.theme;

public interface ImpressionListener
{
    void onImpression(String token);
    void onViewableImpression(String token);
}
