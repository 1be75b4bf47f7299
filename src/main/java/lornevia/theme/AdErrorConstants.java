package lornevia.theme;

import com.duapps.ad.AdError;

/**
 * AdError constants
 */
public class AdErrorConstants {

    /**
     * Invalid Unit ID error
     */
    public static final AdError INVALID_UNIT_ID_ERROR = new AdError(4000, "invalid ad unitid error");
}
