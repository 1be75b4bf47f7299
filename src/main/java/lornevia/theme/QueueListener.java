/*
 * Callbacks for each queue item: onItemTaken on the thread running the queue loop, and
 * onItemHandled afterwards on the main thread.
 */
package lornevia.theme;

public interface QueueListener {
	public void onItemTaken(Object item);
	public void onItemHandled(Object item);
}
