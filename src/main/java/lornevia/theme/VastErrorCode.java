/*
 * VAST error codes, each with a numeric value, plus a helper that writes those values into
 * error-tracking URLs.
 */
package lornevia.theme;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public enum VastErrorCode {

    XML_PARSING_ERROR(100),
    VAST_VALIDATION(101),
    VIDEO_DURATION(202),
    VIDEO_SIZE(203),
    VAST_TIMEOUT(301),
    VAST_WRAPPER_LIMIT(302),
    NO_ADS(303),
    NOT_FOUND_SUPPORTED_MEDIA_FILE(403),
    VIDEO_PLAYER_CANNOT_PLAY(405),
    UNABLE_TO_FIND_COMPANION_AD_SUPPORTED_RESOURCE(604),
    UNDEFINED(900);

    /**
     * Builds a new list with [ERRORCODE] replaced by the numeric code and leaves out null or empty
     * entries; null input returns null. For "e=[ERRORCODE]" and VIDEO_DURATION the result is
     * "e=202".
     */
    public static List<String> replaceErrorCode(List<String> urls, VastErrorCode code) {
        if (urls == null) {
            return null;
        }

        List<String> errors = new ArrayList<String>();
        for (String error : urls) {
            if (!TextUtils.isEmpty(error)) {
                errors.add(error.replace("[ERRORCODE]", Integer.toString(code.getCode())));
            }
        }
        return errors;
    }

    private final int code;
    private VastErrorCode(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }
}
