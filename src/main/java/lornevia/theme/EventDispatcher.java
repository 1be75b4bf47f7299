/*
 * Keeps a list of handlers and passes each event bundle to those subscribed to the bundle's "type"
 * int, which is compared with EventType ordinals. Failures in a handler are ignored so later
 * handlers still run.
 */
package lornevia.theme;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher
{
	private List<HandlerEntry> handlers = null;

	public EventDispatcher()
	{
		handlers = new ArrayList<HandlerEntry>();
	}

	public void addHandler(EventHandler handler)
	{
		if (handler == null)
		{
			return;
		}

		try
		{
			for (HandlerEntry entry : handlers)
			{
				if (entry.handler == handler)
				{
					return; // don't add the same handler twice!
				}
			}

			handlers.add(new HandlerEntry(handler));
		}
		catch (Exception ex)
		{
			// swallow exception
		}
	}

	public void dispatch(Bundle event)
	{
		if (event == null)
		{
			return;
		}

		try
		{
			int eventType = event.getInt("type");

			for (HandlerEntry entry : handlers)
			{
				// SparseBooleanArray.get returns false for an absent key, so handlers not
				// subscribed to this type are skipped.
				if (entry.subscribedTypes.get(eventType) == true)
				{
					if (entry.handler == null)
					{
						continue;
					}

					try
					{
						entry.handler.onEvent(event);
					}
					catch (Error err)
					{

					}
					catch (Exception ex)
					{

					}
				}
			}
		}
		catch (Exception ex)
		{
			// swallow exception
		}
	}
}
