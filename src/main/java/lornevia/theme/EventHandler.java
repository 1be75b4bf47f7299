/*
 * Receives event bundles for the event types it lists.
 */
package lornevia.theme;

import android.os.Bundle;

import java.util.List;

public interface EventHandler
{
	public List<EventType> getEventTypes();
	public void onEvent(Bundle event);
}
