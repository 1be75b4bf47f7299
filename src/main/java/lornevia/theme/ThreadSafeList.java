/*
 * Base class holding a list guarded by its own monitor, and handing out copies so callers can
 * iterate without holding the lock.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

public abstract class ThreadSafeList<T> {
	protected List<T> items = new ArrayList<T>(); // all registered items.
	
	protected List<T> copyItems() {
		synchronized(items) {
			return new ArrayList<T>(items);
		}
	}
}
