/*
 * Rate-limits trigger requests per placement id. Each placement id gets its own ThrottleBucket,
 * created on first use and reused afterward. The buckets read the shared interval and metrics
 * dispatcher back from this object.
 */
package lornevia.theme;

import java.util.HashMap;
import java.util.Map;

public class ActionThrottle {
    private AdContext adContext = null;
    EventDispatcher metrics = null;
    private Map<String, ThrottleBucket> buckets = null;
    /**
     * Minimum gap in milliseconds between two attempts with the same trigger key and type. The
     * default 15000 is 15 seconds, and setIntervalMillis changes it for every bucket at once.
     */
    long intervalMillis = 15000;

    public ActionThrottle(AdContext ctx, EventDispatcher metrics) {
        this.adContext = ctx;
        this.metrics = metrics;
        this.buckets = new HashMap<String, ThrottleBucket>();
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void recordTrigger(String placementId, TriggerRequest request) {
        if (this.buckets.get(placementId) == null) {
            // The bucket is built with the first request's campaign, and later requests for the
            // same placement reuse that bucket.
            this.buckets.put(placementId, new ThrottleBucket(this, request.campaign));
        }
        ThrottleBucket bucket = this.buckets.get(placementId);
        bucket.tryTrigger(request);
    }

}
