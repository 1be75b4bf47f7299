/*
 * Stand-in of a Google Mobile Ads internal class (com.google.android.gms.internal.zzec) for this
 * project: the size of an ad. The project's code only passes it on; it carries nothing. Not the SDK's own code.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class zzec implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
