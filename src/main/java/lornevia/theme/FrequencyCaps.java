/*
 * Frequency-capping settings parsed from JSON: an overall impression limit, a minimum CTR, and
 * per-label maps of FreqCap entries keyed by the first integer of each cap pair. fromJson uses
 * defaults of -1 and 0 for missing fields, and if a later part is malformed it returns whatever it
 * had parsed up to that point.
 */
package lornevia.theme;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrequencyCaps {
    /**
     * -1 is the value used when no limit is given.
     */
    private int maxImpressions = -1;
    private double minCtr = 0;
    private Map<String, Map<Integer, FreqCap>> labels = null;

    public FrequencyCaps(int maxNum, double minCTR, Map<String, Map<Integer, FreqCap>> labels) {
        this.maxImpressions = maxNum;
        this.minCtr = minCTR;
        this.labels = labels;
    }

    @SuppressLint("UseSparseArrays")
    public static FrequencyCaps fromJson(JSONObject json) {
        int num = -1;
        double ctr = 0.0;
        Map<String, Map<Integer, FreqCap>> labels = new HashMap<String, Map<Integer, FreqCap>>();
        try {
            if (json == null) {
                return new FrequencyCaps(-1, 0, labels);
            }

            if (json.has("labels")) {
                JSONArray arr = json.getJSONArray("labels");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String name = obj.optString("name");
                    // Entries without a name are skipped, so this parser never stores the empty
                    // label.
                    if (name.equals("")) continue;

                    JSONArray caps = obj.getJSONArray("freq_caps");
                    Map<Integer, FreqCap> freqCaps = new HashMap<Integer, FreqCap>(caps.length());
                    for (int j = 0; j < caps.length(); j++) {
                        // Each cap is a two-element int array; a later cap with the same first
                        // number replaces the earlier one in the map.
                        JSONArray cap = caps.getJSONArray(j);
                        FreqCap tmp = new FreqCap(name, cap.getInt(0), cap.getInt(1));
                        freqCaps.put(cap.getInt(0), tmp);
                    }
                    labels.put(name, freqCaps);
                }
            }

            if (json.has("max_impressions")) {
                num = json.getInt("max_impressions");
            }
            if (json.has("min_ctr")) {
                ctr = json.getDouble("min_ctr");
            }

            return new FrequencyCaps(num, ctr, labels);
        } catch (Exception ignore) {
            // Keep whatever was parsed before the failure.
            return new FrequencyCaps(num, ctr, labels);
        }
    }

    public Map<Integer, FreqCap> getFreqCaps(String label) {
        // A null or empty label looks up the empty key, which maps built by fromJson never hold,
        // so for those maps the call returns null.
        if (label != null && !label.isEmpty()) {
            return labels.get(label);
        } else {
            return labels.get("");
        }
    }

    public int getMaxImpressions() {
        return maxImpressions;
    }

    public double getMinCtr() {
        return minCtr;
    }

    public Set<String> getLabels() {
        return labels.keySet();
    }
}
