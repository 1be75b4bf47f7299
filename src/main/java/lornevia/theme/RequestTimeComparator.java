/*
 * Orders QueueEntry values by earliest deadline first, then by higher priority. For example, equal
 * deadlines with priorities 2 and 5 put the entry with 5 first.
 */
package lornevia.theme;

import java.util.Comparator;

public class RequestTimeComparator implements Comparator {
    public int compare(Object obj1, Object obj2) {
        return compareByTime((QueueEntry) obj1, (QueueEntry) obj2);
    }

    public int compareByTime(QueueEntry queue1, QueueEntry queue2) {
        long deadline1 = queue1.getDeadline();
        long deadline2 = queue2.getDeadline();

        if (deadline1 > deadline2) {
            return 1;
        } else if (deadline1 < deadline2) {
            return -1;
        }

        return queue2.getPriority() - queue1.getPriority();
    }
}
