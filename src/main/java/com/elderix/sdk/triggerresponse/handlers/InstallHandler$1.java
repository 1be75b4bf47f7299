package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

class InstallHandler$1
  implements Parcelable.Creator<InstallHandler>
{
  @Override
  public InstallHandler createFromParcel(Parcel parcel)
  {
    return new InstallHandler(parcel);
  }

  @Override
  public InstallHandler[] newArray(int size)
  {
    return new InstallHandler[size];
  }
}
