/*
 * Checks one candidate AdHolder at a time for a queue. Holders with a repeated label, or whose
 * creative is ready or whose slot is already in flight, are reported to the dispatcher when one is
 * given. The rest are parked in per-level priority queues inside rqueMap. Each call returns the
 * next holder polled from requestQueue, so a caller can keep calling until it gets null or the
 * queue's depth runs out.
 */
package lornevia.theme;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

public class DedupResolver extends ResolverBase {

    public DedupResolver(boolean debug) {
        super(debug);
    }

    AdHolder selectNext(
            QueueEntry queueInfo,
            AdHolder currentCandidate,
            PriorityQueue<AdHolder> requestQueue,
            Set<String> inFlightRequestSlots,
            TreeMap<Integer, PriorityQueue<AdHolder>> rqueMap,
            HashSet<String> labelSet,
            AdEventListener4 dispatcher) {

        AdData2 adData = currentCandidate.getAdData();

        int currentLevel = adData.getLevel();

        // Only holders with group id -1 take part in label dedup. The first holder with a label
        // adds its keywords to labelSet, and a later holder sharing any keyword is skipped here
        // without using up depth.
        if (adData.getGroupId() == -1) {
            if (addIfNoOverlap(labelSet, currentCandidate.getKeywords())) {
                if (dispatcher != null) {
                    dispatcher.onRequestFailedWithReason(currentCandidate, "the same label");
                }
                return requestQueue.poll();
            }
        }

        if (adData.getState() != CreativeState.READY
                && !inFlightRequestSlots.contains(adData.getSlotId())) {

            PriorityQueue<AdHolder> defaultRql = null;

            // Buckets are keyed by ad level and created on first use with AdHolderComparator, so
            // each level keeps its own order.
            if (rqueMap.containsKey(currentLevel)) {
                defaultRql = rqueMap.get(currentLevel);
            } else {
                defaultRql = new PriorityQueue<AdHolder>(5, new AdHolderComparator());
                rqueMap.put(currentLevel, defaultRql);
            }

            defaultRql.add(currentCandidate);

            return pollNext(queueInfo, requestQueue);
        }

        if (dispatcher != null) {
            dispatcher.onRequestFailedWithReason(
                    currentCandidate,
                    "is ready["
                            + (adData.getState() == CreativeState.READY)
                            + "] or"
                            + " enqueued ["
                            + (inFlightRequestSlots.contains(adData.getSlotId())) + "]");
        }

        return pollNext(queueInfo, requestQueue);
    }

    /**
     * Every call uses one unit of the queue's depth, whether or not a holder is left to poll.
     */
    AdHolder pollNext(QueueEntry queueInfo, PriorityQueue<AdHolder> requestQueue) {
        queueInfo.decrementDepth();
        AdHolder nextAdHolder = requestQueue.poll();

        if (debug) {
            Logger4.debug("    [" + queueInfo.getName() + "]"
                    + " consumed depth, hasRemainDepth[" + queueInfo.hasDepth() + "]"
                    + ", hasAdHolder[" + (nextAdHolder != null) + "]");
        }

        return nextAdHolder;
    }
}
