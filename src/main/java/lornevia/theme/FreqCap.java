package lornevia.theme;

/**
 * One frequency cap of a label in the serving config: at most maxCount impressions within a
 * period of the given seconds.
 */
public class FreqCap {
    private final String label;
    private final int periodSeconds;
    private final int maxCount;

    public FreqCap(String label, int periodSeconds, int maxCount) {
        this.label = label;
        this.periodSeconds = periodSeconds;
        this.maxCount = maxCount;
    }

    public String getLabel() {
        return label;
    }

    public int getPeriodSeconds() {
        return periodSeconds;
    }

    public int getMaxCount() {
        return maxCount;
    }
}
