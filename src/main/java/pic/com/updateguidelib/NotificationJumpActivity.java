/*
 * Activity opened from the update-guide notification: it records the click, starts the guide from
 * itself, reports {"update_guide_noti_click_key": 1} under "update_guide_key", and finishes at
 * once.
 */
package pic.com.updateguidelib;

import android.app.Activity;
import android.os.Bundle;

import lornevia.theme.UpdateGuideManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationJumpActivity extends Activity
{
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    UpdateGuideManager.getInstance().onNotificationClick();
    UpdateGuideManager.getInstance().startGuide(this);
    JSONObject event = new JSONObject();
    try
    {
      event.put("update_guide_noti_click_key", 1);
      UpdateGuideManager.getInstance().reportEvent("update_guide_key", event);
    }
    catch (JSONException e)
    {
      // the click event is simply not reported
    }
    finish();
  }
}
