/*
 * Trigger response built from JSON. Once the base class accepts the object, it reads an optional
 * "value" object for a data string, a tracking string array and a should_open flag, plus an
 * optional "posts" array into base field f. When run with a TrackingEnv it opens data through the
 * base-class call if should_open allows, then passes tracking and f to TrackingManager.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;

import lornevia.theme.StringUtils2;
import lornevia.theme.TrackingManager;
import lornevia.theme.TrackingEnv;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHandler
  extends TriggerResponse
{
  public static final Parcelable.Creator<CustomHandler> CREATOR = new CustomHandler$1();
  private JSONObject value = null;
  private String data = null;
  private String[] tracking = null;
  /**
   * Defaults to true, so data is opened unless the JSON sets should_open to false.
   */
  private boolean shouldOpen = true;
  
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
  
  public CustomHandler() {}
  
  public CustomHandler(Parcel parcel)
  {
    b(parcel);
  }
  
  @Override
  public boolean a(JSONObject json)
    throws JSONException
  {
    // Returns false without reading any fields when the base class rejects the object.
    if (super.a(json))
    {
      if (json.has("value"))
      {
        // getJSONObject throws JSONException when "value" is not an object, and that exception
        // leaves this method.
        this.value = json.getJSONObject("value");
        if (this.value.has("data")) {
          this.data = this.value.getString("data");
        }
        if (this.value.has("tracking")) {
          this.tracking = StringUtils2.getStringArray(this.value, "tracking");
        }
        if (this.value.has("should_open")) {
          this.shouldOpen = this.value.getBoolean("should_open");
        }
      }
      if (json.has("posts")) {
        this.f = json.getJSONArray("posts");
      }
      return true;
    }
    return false;
  }
  
  @Override
  public void a(TrackingEnv env)
  {
    // A null env does nothing, not even tracking.
    if (env != null)
    {
      if (this.shouldOpen) {
        a(c(), env.getContext(), env.getMacroResolver(), this.data, env.getConfig());
      }
      TrackingManager.track(env, this.tracking, this.f);
    }
  }
  
  @Override
  public String a()
  {
    // Never returns null: with no data string it yields an empty string.
    if (this.data != null) {
      return this.data;
    }
    return "";
  }
}
