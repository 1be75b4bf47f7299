package lornevia.theme;

/**
 * Requests and successful requests of one ad unit on one day (dayStart is UTC midnight in ms).
 */
public class DailyStat {
    public int unitId;
    public long dayStart;
    public int requestCount;
    public int successCount;
}
