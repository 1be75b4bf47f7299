/*
 * Base class for the resolvers, holding their debug flag and a shared label-overlap check.
 */
package lornevia.theme;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ResolverBase {
    protected boolean debug = false;

    public ResolverBase(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns true on any shared label and leaves set unchanged; otherwise it adds all of
     * incoming. Null or empty input returns false.
     */
    protected boolean addIfNoOverlap(final HashSet<String> set, final Set<String> incoming) {
        if (set == null || incoming == null || incoming.size() <= 0) {
            return false;
        }

        if (!Collections.disjoint(set, incoming)) {
            return true;
        }

        set.addAll(incoming);
        return false;
    }
}
