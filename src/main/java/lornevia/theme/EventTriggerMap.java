/*
 * Maps event types to trigger responses for one scope of AdTriggerMap, parsed from a JSON object
 * whose keys are event names.
 */
package lornevia.theme;

import com.elderix.sdk.model.actions.TriggerResponse;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class EventTriggerMap extends HashMap<EventType2, TriggerResponse> {
   public static EventTriggerMap parse(JSONObject json) {
      try {
         EventTriggerMap map = new EventTriggerMap();
         Iterator keys = json.keys();

         while(keys.hasNext()) {
            String key = (String)keys.next();
            EventType2 event = EventType2.parse(key);
            // Unknown event names and responses HandlerFactory cannot build are dropped silently,
            // but a value that is not a JSON object aborts the whole parse with null.
            if(event != EventType2.UNKNOWN) {
               JSONObject responseJson = json.getJSONObject(key);
               // Responses are built with the global debug flag as it stands at parse time.
               TriggerResponse response = HandlerFactory.createFromJson(AppSettings.debugMode, responseJson);
               if(response != null) {
                  map.put(event, response);
               }
            }
         }

         return map;
      } catch (Exception e) {
         Logger4.logError(e);
         return null;
      }
   }

   public boolean hasResponse(EventType2 event) {
      return this.containsKey(event);
   }

   public TriggerResponse getResponse(EventType2 event) {
      return (TriggerResponse)this.get(event);
   }

   public void setResponse(EventType2 event, TriggerResponse response) {
      this.put(event, response);
   }
}
