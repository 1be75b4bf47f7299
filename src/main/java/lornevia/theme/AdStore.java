/*
 * Gives access to campaign stores keyed by slot and to the list of queued entries.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.Map;

public interface AdStore {
    Map<String,CampaignStore> getSlotMap();
    ArrayList<QueueEntry> getItems();
}
