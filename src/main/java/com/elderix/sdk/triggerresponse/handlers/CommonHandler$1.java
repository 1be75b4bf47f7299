package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

class CommonHandler$1
  implements Parcelable.Creator<CommonHandler>
{
  @Override
  public CommonHandler createFromParcel(Parcel parcel)
  {
    return new CommonHandler(parcel);
  }

  @Override
  public CommonHandler[] newArray(int size)
  {
    return new CommonHandler[size];
  }
}
