package lornevia.theme;

/**
 * Top-level keys of a tracking event's JSON (TrackingEvent2). The names the event shares with
 * ParamKey (av, sv, props) are ParamKey's wire names; the others are the constant's name in lower
 * case.
 */
public enum WireKey {

    TYPE,
    CAT,
    VERSION,
    TIME,
    DEVICE_ID,
    NT,
    CRYSTAL_ID,
    APP_VERSION,
    SDK_VERSION,
    IDFA,
    IAB_CONSENT_STR,
    IAB_PURPOSE_I2W,
    GDPR,
    UG,
    GEO_ID,
    DEBUG,
    DEBUG_DATA,
    DEV_ENV,
    PROPS;

    /**
     * Maps a key to its JSON name; "unknown" only for a constant added without a case.
     */
    public static String toWireName(WireKey key) {
        String wireName = "unknown";
        switch (key) {
            case TYPE:
                wireName = "type";
                break;
            case CAT:
                wireName = "cat";
                break;
            case VERSION:
                wireName = "version";
                break;
            case TIME:
                wireName = "time";
                break;
            case DEVICE_ID:
                wireName = "device_id";
                break;
            case NT:
                wireName = "nt";
                break;
            case CRYSTAL_ID:
                wireName = "crystal_id";
                break;
            case APP_VERSION:
                wireName = "av";
                break;
            case SDK_VERSION:
                wireName = "sv";
                break;
            case IDFA:
                wireName = "idfa";
                break;
            case IAB_CONSENT_STR:
                wireName = "iab_consent_str";
                break;
            case IAB_PURPOSE_I2W:
                wireName = "iab_purpose_i2w";
                break;
            case GDPR:
                wireName = "gdpr";
                break;
            case UG:
                wireName = "ug";
                break;
            case GEO_ID:
                wireName = "geo_id";
                break;
            case DEBUG:
                wireName = "debug";
                break;
            case DEBUG_DATA:
                wireName = "debug_data";
                break;
            case DEV_ENV:
                wireName = "dev_env";
                break;
            case PROPS:
                wireName = "props";
                break;
            default:
                break;
        }
        return wireName;
    }
}
