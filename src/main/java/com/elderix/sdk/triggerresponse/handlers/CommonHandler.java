/*
 * Parcelable trigger response whose action only releases the TrackingEnv it is given.
 * writeToParcel and the Parcel constructor hand off to base-class calls, and the three-argument
 * constructor stores type, value and enabled in base fields a, b and e.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;

import lornevia.theme.TrackingEnv;

public class CommonHandler
  extends TriggerResponse
{
  public static final Parcelable.Creator<CommonHandler> CREATOR = new CommonHandler$1();
  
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
  
  public CommonHandler() {}
  
  public CommonHandler(String type, String value, boolean enabled)
  {
    this.a = type;
    this.b = value;
    this.e = enabled;
  }
  
  public CommonHandler(Parcel parcel)
  {
    b(parcel);
  }
  
  @Override
  public void a(TrackingEnv env)
  {
    env.release();
  }
}
