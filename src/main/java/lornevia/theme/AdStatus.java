package lornevia.theme;

/**
 * Stored state of one campaign, keyed by the campaign key: its creative state (a CreativeState
 * ordinal), download size, reuse flag and impression counters. Persistent campaigns keep it in the
 * AdDatabase.
 */
public class AdStatus {
    public String key;
    public int state;
    public int reuse;
    public long totalSize;
    public long lastImpression;
    public int impressions;
    public int loads;
    public int impressionLimit = -1;
    public boolean persistent;
}
