/*
 * Trigger response for an install target. The "value" string goes into base field b. At run time b
 * is either opened as a URL or wrapped into a market details link, and then the TrackingEnv is
 * released.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;

import lornevia.theme.StringUtils2;
import lornevia.theme.TrackingEnv;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallHandler
  extends TriggerResponse
{
  public static final Parcelable.Creator<InstallHandler> CREATOR = new InstallHandler$1();
  private boolean isDirectUrl = false;
  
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
  
  public InstallHandler() {}
  
  public InstallHandler(Parcel parcel)
  {
    b(parcel);
  }
  
  @Override
  public boolean a(JSONObject json)
    throws JSONException
  {
    if (super.a(json))
    {
      if (json.has("value"))
      {
        this.b = json.getString("value");
        if (!StringUtils2.isEmpty(this.b)) {
          this.isDirectUrl = (this.b.indexOf("http://") != -1) || (this.b.indexOf("https://") != -1);
        }
      }
      return true;
    }
    return false;
  }
  
  @Override
  public void a(TrackingEnv env)
  {
    // A value without an http:// or https:// URL is treated as a package name and opened in the market
    if (this.isDirectUrl) {
      a(c(), env.getContext(), env.getMacroResolver(), this.b, env.getConfig());
    } else {
      a(c(), env.getContext(), env.getMacroResolver(), String.format("market://details?id=%s", new Object[] { this.b }), env.getConfig());
    }
    // Released after the open call on both paths.
    env.release();
  }
}
