/*
 * Placement group categories parsed case-insensitively under Locale.ROOT; parse returns UNKNOWN
 * for null or unrecognized names rather than throwing.
 */
package lornevia.theme;

import java.util.Locale;

public enum GroupType {
    UNKNOWN,
    SPLASH,
    STREAM,
    REWARDED_VIDEO,
    INSTREAM_VIDEO,
    CONTENT;

    public static GroupType parse(String str) {
        GroupType ret;
        try {
            ret = valueOf(str.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            ret = UNKNOWN;
        }
        return ret;
    }
}
