/*
 * Mutable holder for bidding state: an integer priority, a selector entry, priority queues of ad
 * holders under integer keys kept in sorted order, a filter and the request info. Getters return
 * the stored references directly, so changes made to the returned map or queues show up in this
 * context.
 */
package lornevia.theme;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.PriorityQueue;
import java.util.TreeMap;

public class BidContext {

    /**
     * Starts at 0, and every reference field starts null until it is set.
     */
    private int priority = 0;
    private QueueEntry selector = null;
    private TreeMap<Integer, PriorityQueue<AdHolder>> queues = null;
    private AdEventListener4 filter = null;
    private InternalRequestInfo requestInfo = null;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public QueueEntry getSelector() {
        return selector;
    }

    public void setSelector(QueueEntry selector) {
        this.selector = selector;
    }

    public InternalRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(InternalRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public TreeMap<Integer, PriorityQueue<AdHolder>> getQueues() {
        return queues;
    }

    public void setQueues(TreeMap<Integer, PriorityQueue<AdHolder>> queues) {
        this.queues = queues;
    }

    public AdEventListener4 getFilter() {
        return filter;
    }

    public void setFilter(AdEventListener4 filter) {
        this.filter = filter;
    }
}
