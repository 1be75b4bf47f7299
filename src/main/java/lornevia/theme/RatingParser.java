/*
 * Turns a star-rating value from a MoPub response into a Float: numbers convert directly, numeric
 * strings are parsed, and null, non-numeric strings or any other type fall back to 4.5.
 */
package lornevia.theme;

/** helper class to parse rating value from mopub server response */
public class RatingParser {

    public static Float parseRating(Object mopubResponse) {
        if (mopubResponse == null) {
            return 4.5f;
        } else if (mopubResponse instanceof Number) {
            return ((Number) mopubResponse).floatValue();
        } else {
            if (mopubResponse instanceof String) {
                try {
                    return Float.valueOf((String) mopubResponse);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return 4.5f;
        }
    }
}
