/*
 * Ad kinds parsed case-insensitively from text; parse returns UNKNOWN for null or unrecognized
 * input instead of throwing.
 */
package lornevia.theme;

import java.util.Locale;

public enum AdType {
    UNKNOWN,
    SPLASH,
    CARD,
    STREAM,
    CONTENT,
    NATIVE;

    public static AdType parse(String str) {
        AdType ret;
        try {
            ret = valueOf(str.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            ret = UNKNOWN;
        }
        return ret;
    }
}
