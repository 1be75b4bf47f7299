/*
 * Holds one tracking event's header fields plus a props object of parameters, and turns them into
 * a JSONObject. Callers build it with the constructor, add parameters through the chained put
 * methods or setProps, then call toJson, which reads the header fields and may also add audience
 * tags into props. propsDirty ties these steps together: props appears in the output only once a
 * put, setProps or the audience tag step has set it.
 */
package lornevia.theme;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvent2 extends Object {

    private String type;
    private EventCategory category;
    private int version;
    private long time;
    private String deviceId;
    private int networkType;
    private String crystalId;
    /**
     * Set by any write to props; toJson emits props only when this is true, so an event with no
     * puts, no setProps and no audience tags has no props field.
     */
    private boolean propsDirty;
    private JSONObject props;
    private int geoId;
    private List<String> audienceTags;
    private String appVersion;
    private int sdkVersion;
    private String idfa;
    /**
     * Kept as the string "1" or "0" from the constructor's boolean; toJson compares it against "1"
     * and writes the string as is.
     */
    private String gdpr;
    private String ug;
    private String iabConsent;
    private String iabPurpose;
    private boolean debug;
    private JSONObject debugData;

    public TrackingEvent2(String deviceId, int version, String type, int networkType, long time, EventCategory category, String crystalId, int geoId,
                          List<String> audienceTags, String appVersion, int sdkVersion, boolean isDebug, JSONObject debugData, String idfa, String ug, boolean isGdpr, String iabConsent, String iabPurpose) {
        super();
        this.deviceId = deviceId;
        this.version = version;
        this.type = type;
        this.networkType = networkType;
        this.category = category;
        propsDirty = false;
        this.crystalId = crystalId;
        this.time = time;
        this.geoId = geoId;
        this.audienceTags = audienceTags;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.debug = isDebug;
        this.debugData = debugData;
        this.idfa = idfa;
        this.ug = ug;
        this.gdpr = isGdpr ? "1" : "0";
        this.iabConsent = iabConsent;
        this.iabPurpose = iabPurpose;
        this.props = new JSONObject();
    }

    /**
     * Builds a new JSONObject on each call; any JSONException makes it return null rather than a
     * partial object, so callers must check for null. A null audienceTags list throws
     * NullPointerException here, since it is read without a check and only JSONException is
     * caught.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put(WireKey.toWireName(WireKey.TYPE), type);
            json.put(WireKey.toWireName(WireKey.CAT), category);
            json.put(WireKey.toWireName(WireKey.VERSION), version);
            json.put(WireKey.toWireName(WireKey.TIME), time);
            json.put(WireKey.toWireName(WireKey.DEVICE_ID), deviceId);
            json.put(WireKey.toWireName(WireKey.NT), networkType);
            json.put(WireKey.toWireName(WireKey.CRYSTAL_ID), crystalId);
            json.put(WireKey.toWireName(WireKey.APP_VERSION), appVersion);
            json.put(WireKey.toWireName(WireKey.SDK_VERSION), sdkVersion);
            // The IAB consent fields are sent only when an idfa is present and gdpr is "1"; gdpr
            // itself is sent in every case.
            if (!StringUtils2.isEmpty(idfa)) {
                json.put(WireKey.toWireName(WireKey.IDFA), idfa);
                if (gdpr.equals("1")) {
                    if (!StringUtils2.isEmpty(iabConsent)) {
                        json.put(WireKey.toWireName(WireKey.IAB_CONSENT_STR), iabConsent);
                    }
                    if (!StringUtils2.isEmpty(iabPurpose)) {
                        json.put(WireKey.toWireName(WireKey.IAB_PURPOSE_I2W), iabPurpose);
                    }
                }
            }
            json.put(WireKey.toWireName(WireKey.GDPR), gdpr);
            json.put(WireKey.toWireName(WireKey.UG), ug);
            json.put(WireKey.toWireName(WireKey.GEO_ID), geoId);
            if (debug) {
                json.put(WireKey.toWireName(WireKey.DEBUG), debug);
                if (debugData != null) {
                    json.put(WireKey.toWireName(WireKey.DEBUG_DATA), debugData);
                }
            }
            if (AppSettings.developMode) {
                json.put(WireKey.toWireName(WireKey.DEV_ENV), 1);
            }

            // Adds audience tags into props itself, changing the event: with tags ["a","b"] and
            // the empty, clean props from the constructor, props becomes
            // {"audience_tags":["a","b"]} and propsDirty turns true. A second call finds the key
            // and adds nothing, and a value the caller already put under that key is kept.
            String audienceTagKey = ParamKey.toWireName(ParamKey.AUDIENCE_TAGS);
            if (audienceTags.size() > 0 && (props == null || !props.has(audienceTagKey))) {
                if (props == null) {
                    props = new JSONObject();
                }
                props.put(ParamKey.toWireName(ParamKey.AUDIENCE_TAGS), new JSONArray(audienceTags));
                propsDirty = true;
            }

            if (propsDirty) {
                json.put(WireKey.toWireName(WireKey.PROPS), props);
            }
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    /**
     * Stores the given object itself, so later puts write into the caller's JSONObject. Null
     * clears props and marks it clean; puts that reach putValue then throw NullPointerException
     * until props is set again or toJson recreates it for audience tags.
     */
    public TrackingEvent2 setProps(JSONObject props) {
        if (props != null) {
            this.props = props;
            propsDirty = true;
        } else {
            this.props = null;
            propsDirty = false;
        }
        return this;
    }

    public TrackingEvent2 putBoolean(ParamKey key, boolean value) throws JSONException {
        putValue(props, key, value);
        propsDirty = true;
        return this;
    }

    public TrackingEvent2 putInt(ParamKey key, int value) throws JSONException {
        putValue(props, key, value);
        propsDirty = true;
        return this;
    }

    public TrackingEvent2 putLong(ParamKey key, long value) throws JSONException {
        putValue(props, key, value);
        propsDirty = true;
        return this;
    }

    /**
     * Values that StringUtils2.isEmpty reports as empty are skipped and leave propsDirty
     * unchanged.
     */
    public TrackingEvent2 putString(ParamKey key, String value) throws JSONException {
        if (!StringUtils2.isEmpty(value)) {
            putValue(props, key, value);
            propsDirty = true;
        }
        return this;
    }

    public TrackingEvent2 putJson(ParamKey key, JSONObject value) throws JSONException {
        putValue(props, key, value);
        propsDirty = true;
        return this;
    }

    public TrackingEvent2 putArray(ParamKey key, JSONArray value) throws JSONException {
        putValue(props, key, value);
        propsDirty = true;
        return this;
    }

    /**
     * Writes under the key's wire name from ParamKey.toWireName, so an existing entry with that
     * name is replaced.
     */
    public static void putValue(JSONObject json, ParamKey key, Object value) throws JSONException {
        String keyString = ParamKey.toWireName(key);
        json.put(keyString, value);
    }
}
