/*
 * Forwards changes to IAB consent preference keys as SHARED_PREFERENCE_CHANGED events carrying the
 * key, leaving their handling to whoever receives the event.
 */
package lornevia.theme;

import android.content.SharedPreferences;
import android.os.Bundle;

class PrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final ConsentManager owner;
	
	PrefsListener(ConsentManager c) {
		super();
		owner = c;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		try {
			// Upper-casing makes the consentKeys match case-insensitive. A null key throws inside
			// the try and is only logged.
			if (!ConsentManager.consentKeys.contains(key.toUpperCase())) {
				return;
			}
			
			Bundle bundle = new Bundle();
			bundle.putInt("type", EventType.SHARED_PREFERENCE_CHANGED.ordinal());
			bundle.putString("shared_preference_key", key);

			owner.eventHandler.dispatch(bundle);
		
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
}
