/*
 * Trigger response that only sends tracking. After the base class accepts the JSON, it reads a
 * string array from "value" into base field c and a "posts" array into f. It also sorts the
 * "url_offset" array of base object i by offset into j. When run, it hands c and f to
 * TrackingManager.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;

import lornevia.theme.Logger4;
import lornevia.theme.StringUtils2;
import lornevia.theme.TrackingManager;
import lornevia.theme.TrackingEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyTrackingHanlder
  extends TriggerResponse
{
  public static final Parcelable.Creator<ThirdPartyTrackingHanlder> CREATOR = new ThirdPartyTrackingHanlder$1();
  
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
  
  public ThirdPartyTrackingHanlder() {}
  
  public ThirdPartyTrackingHanlder(Parcel parcel)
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
        this.c = StringUtils2.getStringArray(json, "value");
      }
      if (json.has("posts")) {
        this.f = json.getJSONArray("posts");
      }
      // this.i is read without a null check, so it must already be set once super.a succeeds.
      if (this.i.has("url_offset")) {
        this.j = sortByOffset(this.i.getJSONArray("url_offset"));
      }
      return true;
    }
    return false;
  }
  
  @Override
  public void a(TrackingEnv env)
  {
    TrackingManager.track(env, this.c, this.f);
  }
  
  /**
   * Copies the entries into a list, sorts them with the offset comparator and copies them into a
   * new JSONArray; Collections.sort is stable, so entries with equal offsets keep their order. On
   * any exception it logs and returns what was copied so far, which is empty if reading failed.
   * Example: offsets 30, 10 come back as 10, 30.
   */
  private JSONArray sortByOffset(JSONArray array)
  {
    JSONArray sorted = new JSONArray();
    try
    {
      List list = new ArrayList();
      for (int index = 0; index < array.length(); index++) {
        list.add(array.getJSONObject(index));
      }
      Collections.sort(list, new ThirdPartyTrackingHanlder$2(this));
      for (int index = 0; index < array.length(); index++) {
        sorted.put(list.get(index));
      }
    }
    catch (Exception exception)
    {
      Logger4.logException(exception);
    }
    return sorted;
  }
}
