/*
 * Maps scope keys to per-event trigger responses parsed from JSON. parse builds one
 * EventTriggerMap per key, guarantees a "*" entry, and fills that entry with default handlers for
 * the impression and media events its JSON leaves out.
 */
package lornevia.theme;

import com.elderix.sdk.model.actions.TriggerResponse;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AdTriggerMap extends HashMap<String, EventTriggerMap> {
   /**
    * Impression events get defaults created with the flag false, media events below with true.
    */
   private static final EventType2[] impressionTriggers = new EventType2[]{EventType2.IMPRESSION, EventType2.VIEWABLE_IMPRESSION, EventType2.VIEW_ATTACHED};
   private static final EventType2[] mediaTriggers = new EventType2[]{EventType2.MUTE, EventType2.UNMUTE, EventType2.PAUSE, EventType2.RESUME, EventType2.REPLAY, EventType2.PROGRESS, EventType2.AD_MARKER_CLICK};

   // Fills in default responses for any event the map does not configure
   private static void applyDefaults(EventTriggerMap triggerMap) {
      EventType2[] events = impressionTriggers;
      int count = events.length;

      int i;
      EventType2 event;
      for(i = 0; i < count; ++i) {
         event = events[i];
         if(!triggerMap.hasResponse(event)) {
            triggerMap.setResponse(event, HandlerFactory.createFromTrigger(event, false));
         }
      }

      events = mediaTriggers;
      count = events.length;

      for(i = 0; i < count; ++i) {
         event = events[i];
         if(!triggerMap.hasResponse(event)) {
            triggerMap.setResponse(event, HandlerFactory.createFromTrigger(event, true));
         }
      }

   }

   /**
    * A malformed entry anywhere makes the whole parse log the error and return null.
    */
   public static AdTriggerMap parse(JSONObject json) {
      try {
         AdTriggerMap map = new AdTriggerMap();
         Iterator keys = json.keys();

         while(keys.hasNext()) {
            String key = (String)keys.next();
            map.put(key, EventTriggerMap.parse(json.getJSONObject(key)));
         }

         // Defaults are applied only to the "*" entry; other keys keep just what their JSON
         // declares.
         if(!map.containsKey("*")) {
            map.put("*", new EventTriggerMap());
         }

         applyDefaults((EventTriggerMap)map.get("*"));
         return map;
      } catch (Exception e) {
         Logger4.logError(e);
         return null;
      }
   }

   /**
    * Looks up only the given key, with no fallback to "*": an absent key or an unconfigured event
    * returns null.
    */
   public TriggerResponse getResponse(String key, EventType2 event) {
      EventTriggerMap triggerMap = (EventTriggerMap)this.get(key);
      TriggerResponse response;
      if(triggerMap != null) {
         response = triggerMap.getResponse(event);
      } else {
         response = null;
      }

      return response;
   }
}
