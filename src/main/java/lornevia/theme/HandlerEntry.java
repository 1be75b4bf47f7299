/*
 * Records a handler's event types once, at construction, keyed by enum ordinal; later changes to
 * getEventTypes are not seen.
 */
package lornevia.theme;

import android.util.SparseBooleanArray;

import java.util.List;

class HandlerEntry
{
	public EventHandler handler = null;
	public SparseBooleanArray subscribedTypes = null;

	public HandlerEntry(EventHandler handler)
	{
        this.handler = handler;
		subscribedTypes = new SparseBooleanArray();

		List<EventType> types = this.handler.getEventTypes();

		if (types != null)
		{
			for (EventType type : types)
			{
				subscribedTypes.put(type.ordinal(), true);
			}
		}
	}
}
