/*
 * Lists the parameter keys an event can carry and maps each one to the field name written into
 * JSON. The enum name itself is never what appears on the wire: TrackingEvent2.putValue and toJson
 * pass keys through toWireName, so its switch is the only source of the emitted names. Most wire
 * names are the constant name in lower case, but several are shortened or renamed, so the output
 * can't be predicted from the constant alone.
 */
package lornevia.theme;

public enum ParamKey {

    /**
     * Device and app identity keys come first, then ad playback, ad break, cue point and request
     * keys; declaration order has no effect on the wire names, which come only from the switch in
     * toWireName.
     */
    DEVICE_MODEL,
    MANUFACTURER,
    OS_VERSION,
    APP_VERSION,
    SDK_VERSION,
    CARRIER,
    IMEI,
    IMSI,
    NO_RETARGETING,
    DURATION,
    PERCENTAGE,
    ENGAGED,
    AD_ELAPSED_TIME,
    AD_DURATION,
    CAMPAIGN_ID,
    ITEM_ID,
    PLACEMENT,
    PLACE,
    CREATIVE_ID,
    TOKEN,
    IMPRESSION_SUBTOTAL,
    MATCHED_TAGS,
    AD_VERSION,
    FILL_TIME,
    SEQ_NO,
    AD_BREAK_TYPE,
    AD_BREAK_VALUE,
    CUE_POINT_PROGRESS_TIME,
    CUE_POINT_TYPE,
    CUE_POINT_VALUE,
    PROVIDER_ID,
    UNIT_ID,
    REUSE,
    AD_ID,
    PKEY,
    PROPS,
    RESP_ID,
    REQUESTS,
    RESULTS,

    /**
     * Session, device state, download and error keys; FILE_NAME, URL_PATH, ERROR_CODE and
     * TRY_COUNT are among those whose wire names differ from their constant names.
     */
    ELAPSED_TIME,
    SERIAL_NO,
    APP_SESSION,
    MESSAGES,
    BATTERY_STATUS,
    BATTERY_LEVEL,
    REMAINING_SPACE,
    AUDIENCE_TAGS,
    DEVICE_LEVEL,
    TOTAL_FILE_SIZE,
    AD_LIST_REF,
    IMPRESSIONS,
    CREATIVE_NAME,
    ERROR_REASON,
    ERROR_MESSAGE,
    ERROR_STACK,
    COUNT,
    FILE_NAME,
    URL_PATH,
    DOWNLOADED_SIZE,
    DATA_USAGE,
    TRY_COUNT,
    ERROR_CODE,
    APP_REQ_TOKEN,
    AD_BREAKS,
    CONTENT_TOTAL_DURATION,

    CODE,

    /**
     * Device identifier keys declared last but mapped near the top of the switch, just after IMSI.
     */
    ANDROID_ID,
    SERIAL_ID,
    MAC;

    /**
     * Returns the key's JSON field name through a switch with one case per constant, so every
     * current constant has its own name and none falls through to the default. A constant added
     * without a matching case is written as "unknown", and two such keys put into the same
     * JSONObject would share that name, the later value replacing the earlier. A null key throws
     * NullPointerException, since switching on a null enum reference fails before any case is
     * tested.
     */
    public static String toWireName(ParamKey key) {
        // Fallback returned only when no case matches; with the present cases no constant reaches
        // it.
        String wireName = "unknown";
        switch (key) {
            // Device fields use two-letter names: DEVICE_MODEL gives "dm", MANUFACTURER "mf",
            // OS_VERSION "ov".
            case DEVICE_MODEL:
                wireName = "dm";
                break;
            case MANUFACTURER:
                wireName = "mf";
                break;
            case OS_VERSION:
                wireName = "ov";
                break;
            case APP_VERSION:
                wireName = "av";
                break;
            case SDK_VERSION:
                wireName = "sv";
                break;
            case CARRIER:
                wireName = "cr";
                break;
            case IMEI:
                wireName = "imei";
                break;
            case IMSI:
                wireName = "imsi";
                break;
            // These three cases sit here although their constants are declared last; case order in
            // a switch doesn't change the result.
            case ANDROID_ID:
                wireName = "android_id";
                break;
            case SERIAL_ID:
                wireName = "serial_id";
                break;
            case MAC:
                wireName = "mac";
                break;
            case NO_RETARGETING:
                wireName = "no_retargeting";
                break;
            case DURATION:
                wireName = "duration";
                break;
            case PERCENTAGE:
                wireName = "percentage";
                break;
            case ENGAGED:
                wireName = "engaged";
                break;
            case REUSE:
                wireName = "reuse";
                break;
            case ERROR_MESSAGE:
                wireName = "error_message";
                break;
            case ERROR_STACK:
                wireName = "error_stack";
                break;
            case ERROR_REASON:
                wireName = "error_reason";
                break;
            case APP_SESSION:
                wireName = "app_session";
                break;
            case ELAPSED_TIME:
                wireName = "elapsed_time";
                break;
            case BATTERY_LEVEL:
                wireName = "battery_level";
                break;
            case BATTERY_STATUS:
                wireName = "battery_status";
                break;
            case REMAINING_SPACE:
                wireName = "remaining_space";
                break;
            case DEVICE_LEVEL:
                wireName = "device_level";
                break;
            case TOTAL_FILE_SIZE:
                wireName = "total_file_size";
                break;
            case MESSAGES:
                wireName = "messages";
                break;
            case COUNT:
                wireName = "count";
                break;
            // Renamed rather than lower-cased: FILE_NAME is written as "file", not "file_name",
            // and URL_PATH below as "url".
            case FILE_NAME:
                wireName = "file";
                break;
            case URL_PATH:
                wireName = "url";
                break;
            case DOWNLOADED_SIZE:
                wireName = "downloaded_size";
                break;
            // ERROR_CODE is written as "error" and TRY_COUNT as "try", so the JSON carries neither
            // "error_code" nor "try_count".
            case ERROR_CODE:
                wireName = "error";
                break;
            case TRY_COUNT:
                wireName = "try";
                break;
            case ITEM_ID:
                wireName = "item_id";
                break;
            case PLACEMENT:
                wireName = "placement";
                break;
            case PROVIDER_ID:
                wireName = "provider_id";
                break;
            case UNIT_ID:
                wireName = "unit_id";
                break;
            case AD_ID:
                wireName = "ad_id";
                break;
            case CREATIVE_ID:
                wireName = "creative_id";
                break;
            case REQUESTS:
                wireName = "requests";
                break;
            case RESULTS:
                wireName = "results";
                break;
            case FILL_TIME:
                wireName = "fill_time";
                break;
            case MATCHED_TAGS:
                wireName = "matched_tags";
                break;
            case AD_VERSION:
                wireName = "ad_version";
                break;
            case TOKEN:
                wireName = "token";
                break;
            case PKEY:
                wireName = "pkey";
                break;
            case PROPS:
                wireName = "props";
                break;
            case RESP_ID:
                wireName = "resp_id";
                break;
            case AUDIENCE_TAGS:
                wireName = "audience_tags";
                break;
            case PLACE:
                wireName = "place";
                break;
            case IMPRESSIONS:
                wireName ="impressions";
                break;
            case IMPRESSION_SUBTOTAL:
                wireName = "impression_subtotal";
                break;
            case AD_LIST_REF:
                wireName = "ad_list_ref";
                break;
            case DATA_USAGE:
                wireName = "data_usage";
                break;
            case CREATIVE_NAME:
                wireName = "creative_name";
                break;
            case SERIAL_NO:
                wireName = "serial_no";
                break;
            case CAMPAIGN_ID:
                wireName = "campaign_id";
                break;
            case SEQ_NO:
                wireName = "seq_no";
                break;
            case APP_REQ_TOKEN:
                wireName = "app_req_token";
                break;
            case AD_DURATION:
                wireName = "ad_duration";
                break;
            case AD_ELAPSED_TIME:
                wireName = "ad_elapsed_time";
                break;
            case AD_BREAK_TYPE:
                wireName = "ad_break_type";
                break;
            case AD_BREAK_VALUE:
                wireName = "ad_break_value";
                break;
            case AD_BREAKS:
                wireName = "ad_breaks";
                break;
            // Abbreviated: CUE_POINT_PROGRESS_TIME maps to "cppt", while the other cue point keys
            // keep their full lower-case names.
            case CUE_POINT_PROGRESS_TIME:
                wireName = "cppt";
                break;
            case CUE_POINT_TYPE:
                wireName = "cue_point_type";
                break;
            case CUE_POINT_VALUE:
                wireName = "cue_point_value";
                break;
            // Also abbreviated, to "ctd", unlike AD_DURATION, which is written in full as
            // "ad_duration".
            case CONTENT_TOTAL_DURATION:
                wireName = "ctd";
                break;
            case CODE:
                wireName = "code";
                break;
            // Reached only by a constant with no case above, leaving wireName at "unknown"; no
            // current constant does so.
            default:
                break;
        }
        // Never null for a non-null key, as every path assigns a string literal.
        return wireName;
    }
}
