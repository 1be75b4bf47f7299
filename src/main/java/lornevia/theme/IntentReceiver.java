/*
 * Callback taking an Intent; NetworkUtils implements it to pick up connectivity changes.
 */
package lornevia.theme;

import android.content.Intent;

public interface IntentReceiver {
	 public void onReceive(Intent intent);
}
