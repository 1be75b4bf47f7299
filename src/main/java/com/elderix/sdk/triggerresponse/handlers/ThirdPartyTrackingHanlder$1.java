package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

class ThirdPartyTrackingHanlder$1
  implements Parcelable.Creator<ThirdPartyTrackingHanlder>
{
  @Override
  public ThirdPartyTrackingHanlder createFromParcel(Parcel parcel)
  {
    return new ThirdPartyTrackingHanlder(parcel);
  }

  @Override
  public ThirdPartyTrackingHanlder[] newArray(int size)
  {
    return new ThirdPartyTrackingHanlder[size];
  }
}
