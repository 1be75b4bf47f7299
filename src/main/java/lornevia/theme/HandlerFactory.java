/*
 * Builds TriggerResponse handlers, either directly from an event type or by choosing a handler
 * class from a JSON object's action field.
 */
package lornevia.theme;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.handlers.CommonHandler;
import com.elderix.sdk.triggerresponse.handlers.CustomHandler;
import com.elderix.sdk.triggerresponse.handlers.InstallHandler;
import com.elderix.sdk.triggerresponse.handlers.RedirectHandler;
import com.elderix.sdk.triggerresponse.handlers.ThirdPartyTrackingHanlder;

import org.json.JSONObject;

public class HandlerFactory {

	public static TriggerResponse createFromTrigger(EventType2 trigger, boolean filterUrl) {
		String t = EventType2.toLowerName(trigger);
		// The lower-cased trigger name is passed as both of the first two constructor arguments.
		return new CommonHandler(t, t, filterUrl);
	}
	
	public static TriggerResponse createFromJson(boolean filterUrl, JSONObject jsonObject) {
		TriggerResponse handler = null;
		TriggerResponse newHandler = null;
		
		try {
			// Upper-casing makes the match case-insensitive; a missing action becomes "" and falls
			// through to CommonHandler.
			String action = jsonObject.optString("action","").toUpperCase();
			
			if (action.equals("REDIRECT"))
				newHandler = new RedirectHandler();
			else if (action.equals("INSTALL"))
				newHandler = new InstallHandler(); 
			else if (action.equals("TRACKING"))
				newHandler = new ThirdPartyTrackingHanlder();
			else if (action.equals("CUSTOM"))
				newHandler = new CustomHandler();
			else
				newHandler = new CommonHandler();
			
			if (newHandler != null) {
				// The handler is returned only when a(jsonObject) returns true, otherwise null.
				handler = newHandler.a(jsonObject) ? newHandler : null;
			}
			
		} catch(Exception ex) {
			// Any exception is logged and yields null rather than propagating.
			handler = null;
			Logger4.error(ex);
		}
		
		return handler;
	}
}
