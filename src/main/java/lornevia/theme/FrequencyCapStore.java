/*
 * Decides whether an ad placement is still inside its frequency-cap window, and records
 * impressions that open a new window. Timestamps are kept per key in an in-memory map backed by
 * the AdContext store: a key is loaded from the store on its first read and written through on
 * each record. A key is either "group-id" for a per-ad cap or the bare group name for a group-wide
 * cap. Cap durations come from the active ServingConfig, with a non-zero per-ad cap taking
 * precedence over the group cap.
 */
package lornevia.theme;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FrequencyCapStore {
    private Context context = null;
    private AdContext store = null;
    private Map<String, Long> timestamps = new HashMap<String, Long>();

    public FrequencyCapStore(Context p_context, AdContext p_store) {
        this.context = p_context;
        this.store = p_store;
    }

    /**
     * The first read of a key pulls it from the store, or uses 0 when there is no store, and
     * caches the result even when it is 0, so each key is fetched from the store at most once.
     */
    private synchronized long getCachedTimestamp(String p_key) {
        long timestamp;
        if (!this.timestamps.containsKey(p_key)) {
            timestamp = 0;
            if (this.store != null) {
                timestamp = this.store.getTimestamp(p_key);
            }
            this.timestamps.put(p_key, timestamp);
        } else {
            timestamp = this.timestamps.get(p_key);
        }
        return timestamp;
    }

    /**
     * True only for a non-empty id whose placement group exists and has a non-null name.
     */
    public boolean hasAdUnit(String p_uniqueId) {
        boolean hasAdUnit = false;
        if (!StringUtils2.isNullOrEmpty(p_uniqueId)) {
            PlacementGroup adUnit = lookupAdUnit(p_uniqueId);
            if (adUnit != null && adUnit.getName() != null) {
                hasAdUnit = true;
            }
        }
        return hasAdUnit;
    }

    /**
     * Returns true when the last impression recorded for this ad, or failing that for its group,
     * is less than the cap duration old. For example, with a 60000 ms cap, an impression 30000 ms
     * ago gives true and one 90000 ms ago gives false.
     */
    public boolean isWithinCap(String p_uniqueId) {
        boolean isReachedCap = false;
        if (!this.store.isDisabled() && hasAdUnit(p_uniqueId)) {
            PlacementGroup adUnit = lookupAdUnit(p_uniqueId);
            String key;
            String groupName = adUnit != null ? adUnit.getName() : null;
            long duration = getCapDuration(groupName, p_uniqueId);
            // A duration of 0 means no cap applies, so the result stays false.
            if (duration != 0) {
                Long last;
                key = buildKey(groupName, p_uniqueId);
                last = getCachedTimestamp(key);
                if (last <= 0) {
                    // With no per-ad timestamp, the group-wide key is tried; if neither has a
                    // positive timestamp, the result is false.
                    key = getGlobalKey(groupName);
                    last = getCachedTimestamp(key);
                    if (last <= 0) {
                        return false;
                    }
                }
                // Math.abs makes a timestamp in the future count by its distance from now, just as
                // a past one does.
                if (Math.abs(System.currentTimeMillis() - last.longValue()) < duration) {
                    isReachedCap = true;
                } else {
                    isReachedCap = false;
                }
            }
            return isReachedCap;
        }
        return false;
    }

    /**
     * Both keys can be written in one call: the per-ad key when a per-ad cap is set, and the group
     * key when a group cap is set. Nothing is stored without a store, a non-empty group name and a
     * non-empty id.
     */
    public void recordImpression(String p_uniqueId, long time) {
        PlacementGroup adUnit = lookupAdUnit(p_uniqueId);
        String groupName = adUnit != null ? adUnit.getName() : null;
        if (this.store != null && !StringUtils2.isNullOrEmpty(groupName) && !StringUtils2.isNullOrEmpty(p_uniqueId)) {
            ServingConfig config = AdManager.getInstance(this.context).getActiveAd();
            if (config != null && config.getAdConfigs() != null) {
                long capLimit = config.getFrequencyCap(p_uniqueId);
                if (capLimit != 0) {
                    storeTimestamp(buildKey(groupName, p_uniqueId), time);
                }
                capLimit = config.getGroupFrequencyCap(groupName);
                if (capLimit != 0) {
                    storeTimestamp(buildKey(groupName, null), time);
                }
            }
        }
    }

    private void storeTimestamp(String p_key, long time) {
        this.timestamps.put(p_key, time);
        this.store.setTimestamp(p_key, time);
    }

    /**
     * Prefers the per-ad cap and falls back to the group cap only when the per-ad value is 0; with
     * no store or no active config the result is 0.
     */
    private long getCapDuration(String p_group, String p_adId) {
        long capLimit = 0;
        if (this.store != null) {
            ServingConfig config = AdManager.getInstance(this.context).getActiveAd();
            if (config != null) {
                capLimit = config.getFrequencyCap(p_adId);
                if (capLimit == 0) {
                    capLimit = config.getGroupFrequencyCap(p_group);
                }
            } else {
                capLimit = 0;
            }
        }
        return capLimit;
    }

    private PlacementGroup lookupAdUnit(String p_uniqueId) {
        return this.store.getPlacementGroup(p_uniqueId);
    }

    private String getGlobalKey(String p_group) {
        return buildKey(p_group, null);
    }

    /**
     * For example, ("sports", "42") gives "sports-42", and ("sports", null) gives "sports".
     */
    private String buildKey(String p_group, String p_id) {
        return p_id != null ? p_group + "-" + p_id : p_group;
    }
}
