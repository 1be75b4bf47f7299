package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

class CustomHandler$1
  implements Parcelable.Creator<CustomHandler>
{
  @Override
  public CustomHandler createFromParcel(Parcel parcel)
  {
    return new CustomHandler(parcel);
  }

  @Override
  public CustomHandler[] newArray(int size)
  {
    return new CustomHandler[size];
  }
}
