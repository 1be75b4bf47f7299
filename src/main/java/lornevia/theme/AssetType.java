package lornevia.theme;

/**
 * Where a queued download comes from: the fetch group's priority and weight, the candidate's layer
 * and capacity, the campaign's SDK version, and how often its download was already retried.
 * Downloads retried more often are worked off first.
 */
public class AssetType {
    private final int priority;
    private final int weight;
    private final int layer;
    private final int capacity;
    private final int version;
    private final int retries;

    public AssetType(int priority, int weight, int layer, int capacity, int version, int retries) {
        this.priority = priority;
        this.weight = weight;
        this.layer = layer;
        this.capacity = capacity;
        this.version = version;
        this.retries = retries;
    }

    public int getRetries() {
        return retries;
    }
}
