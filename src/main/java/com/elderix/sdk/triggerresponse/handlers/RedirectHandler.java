/*
 * Trigger response that stores the optional "value" string in base field b once the base class
 * accepts the JSON. When run, it opens b through the base-class call and releases the TrackingEnv.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;

import lornevia.theme.TrackingEnv;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectHandler
  extends TriggerResponse
{
  public static final Parcelable.Creator<RedirectHandler> CREATOR = new RedirectHandler$1();
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    a(parcel);
  }
  
  public RedirectHandler() {}
  
  public RedirectHandler(Parcel parcel)
  {
    b(parcel);
  }
  
  @Override
  public boolean a(JSONObject json)
    throws JSONException
  {
    if (super.a(json))
    {
      if (json.has("value")) {
        // The has check guarantees the key exists, so optString reads the stored value here.
        this.b = json.optString("value");
      }
      return true;
    }
    return false;
  }
  
  @Override
  public void a(TrackingEnv env)
  {
    // Without a "value" key, b keeps whatever the base class or the parcel set.
    a(c(), env.getContext(), env.getMacroResolver(), this.b, env.getConfig());
    env.release();
  }
}
