/*
 * Turns an "ad_breaks" JSON array into CEAdBreak objects and, in the same pass, into a flat
 * summary array that toJsonString returns. Only fromJson fills either list, and each entry with a
 * "type" adds one element to both, so the two stay index-aligned. Cue-point offsets are filtered,
 * deduplicated and sorted before they reach the CECuePoint and the summary.
 */
package lornevia.theme;

import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.CECuePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBreakConfig {

    /**
     * Null until the first typed entry is parsed, so an absent or typeless "ad_breaks" leaves
     * getAdBreaks returning null rather than an empty list.
     */
    private List<CEAdBreak> adBreaks;

    /**
     * Created as soon as "ad_breaks" is present, even if no entry qualifies; it is null only when
     * the key is absent, which toJsonString turns into "[]".
     */
    private JSONArray adBreakJson;

    /**
     * Returns null for null input. A malformed entry (not an object, non-numeric "type",
     * non-object "cue_point") throws JSONException out of the whole call, discarding entries
     * already parsed.
     */
    public static AdBreakConfig fromJson(JSONObject json) throws JSONException {
        AdBreakConfig adRuleConfig = null;

        if (json != null) {
            adRuleConfig = new AdBreakConfig();
            if (json.has("ad_breaks")) {
                adRuleConfig.adBreakJson = new JSONArray();

                JSONArray breaks = json.getJSONArray("ad_breaks");

                for (int i = 0; i < breaks.length(); i++) {
                    JSONObject adBreakConfig = breaks.getJSONObject(i);

                    if (adBreakConfig.has("type")) {
                        CEAdBreak adBreak = new CEAdBreak();
                        adBreak.setType(adBreakConfig.getInt("type"));
                        // Missing keys fall back to -1 for the non-skippable time and to 0 for
                        // duration and max ad count.
                        adBreak.setDefaultNonSkippableTime(adBreakConfig.optLong("nonskippable_period", -1));
                        adBreak.setDuration(adBreakConfig.optLong("ad_break_duration", 0));
                        adBreak.setMaxAd(adBreakConfig.optInt("max_ad", 0));

                        if (adBreakConfig.has("cue_point")) {
                            JSONObject cuePoint = adBreakConfig.getJSONObject("cue_point");
                            if (cuePoint.has("type")) {
                                CECuePoint cue = new CECuePoint();
                                cue.setType(cuePoint.getInt("type"));
                                if (cuePoint.has("param")) {
                                    JSONArray offset = cuePoint.optJSONArray("param");
                                    if (offset != null && offset.length() > 0) {
                                        // The TreeSet drops repeated offsets and orders them
                                        // ascending, e.g. param [30000, "x", 5000, 30000, -2]
                                        // becomes [5000, 30000].
                                        TreeSet<Long> sortedOffset = new TreeSet<Long>();
                                        for (int j = 0; j < offset.length(); j++) {
                                            //we should parse the offset as long instead of string
                                            if (offset.get(j) instanceof String) {
                                                continue;
                                            }
                                            // A value optLong cannot read as a number yields the
                                            // -1 fallback, so the check below drops it along with
                                            // real negatives.
                                            long off = offset.optLong(j, -1);
                                            if (off >= 0) {
                                                sortedOffset.add(off);
                                            }
                                        }
                                        List<Long> midParams = new ArrayList<Long>();
                                        for (Long l : sortedOffset) {
                                            midParams.add(l);
                                        }
                                        cue.setMidParams(midParams);
                                    }
                                }
                                adBreak.setCuePoint(cue);
                            }
                        }
                        if (adRuleConfig.adBreaks == null) {
                            adRuleConfig.adBreaks = new ArrayList<CEAdBreak>();
                        }

                        adRuleConfig.adBreaks.add(adBreak);

                        // 0 stands for no cue point, so toAdBreakJson leaves out cue_point_type; a
                        // cue whose own type is 0 is omitted the same way.
                        int cuePointType = 0;
                        List<Long> cuePointValue = null;
                        if (adBreak.getCuePoint() != null) {
                            cuePointType = adBreak.getCuePoint().getType();
                            cuePointValue = adBreak.getCuePoint().getMidParams();
                        }

                        JSONObject outputJson = toAdBreakJson(adBreak.getType(), adBreak.getValue(), cuePointType, cuePointValue);

                        adRuleConfig.adBreakJson.put(outputJson);
                    }
                }
            }
        }

        return adRuleConfig;
    }

    public List<CEAdBreak> getAdBreaks() {
        return adBreaks;
    }

    public String toJsonString() {
        String output = "[]";
        if (adBreakJson != null) {
            output = adBreakJson.toString();
        }

        return output;
    }

    /**
     * Builds one summary object with fixed type and value keys and optional cue keys; a
     * JSONException goes to Logger4.log and the partly filled object is still returned.
     */
    private static JSONObject toAdBreakJson(int type, long value, int cuePointType, List<Long> cuePointValue) {
        JSONObject ret = new JSONObject();

        try {
            ret.put("ad_break_type", type);
            ret.put("ad_break_value", value);
            if (cuePointType != 0) {
                ret.put("cue_point_type", cuePointType);
            }
            if (cuePointValue != null) {
                ret.put("cue_point_value", new JSONArray(cuePointValue));
            }
        } catch (JSONException e) {
            Logger4.log(e);
        }

        return ret;
    }
}
