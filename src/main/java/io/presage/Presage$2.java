/*
 * Runnable that reports whether data collection is active to the "presage" endpoint. It takes the
 * shared client's base payload, nests {"data_active": flag} under "content", and sends it with the
 * client's headers. The reply goes to a Presage$2$1 callback that holds this instance.
 */
package io.presage;

import lornevia.theme.RequestHeaders;

import io.presage.core.SdkManager;
import io.presage.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class Presage$2
  implements Runnable
{

  final Presage presage;

  final boolean dataActive;

  Presage$2(Presage presage, boolean dataActive)
  {
    this.presage = presage;
    this.dataActive = dataActive;
  }

  @Override
  public void run()
  {
    JSONObject payload = SdkManager.getInstance().getClient().getRequestBuilder().buildBasePayload();
    try
    {
      JSONObject content = new JSONObject();
      content.put("data_active", this.dataActive);
      if (payload != null)
      {
        payload.put("content", content);
      }
    }
    catch (JSONException e)
    {
      Logger.error("Presage", "Error occurs when accepting EULA");
      return;
    }
    // A null base payload or a JSON failure both end in the same logged error, and no request is
    // sent.
    if (payload == null)
    {
      Logger.error("Presage", "Error occurs when accepting EULA");
    }
    else
    {
      String url = SdkManager.getInstance().getClient().getEndpoint("presage");
      RequestHeaders headers = SdkManager.getInstance().getClient().getRequestBuilder().buildHeaders();
      SdkManager.getInstance().getClient().sendRequest(url, headers, 1, payload.toString(), new Presage$2$1(this), null);
    }
  }
}
