package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

class RedirectHandler$1
  implements Parcelable.Creator<RedirectHandler>
{
  @Override
  public RedirectHandler createFromParcel(Parcel parcel)
  {
    return new RedirectHandler(parcel);
  }

  @Override
  public RedirectHandler[] newArray(int size)
  {
    return new RedirectHandler[size];
  }
}
