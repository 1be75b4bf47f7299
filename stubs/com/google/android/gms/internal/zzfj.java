/*
 * Stand-in of a Google Mobile Ads internal class (com.google.android.gms.internal.zzfj) for this
 * project: a search ad request as it crosses a binder. The stand-in SearchAdRequest carries
 * nothing, so neither does this. Not the SDK's own code.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.search.SearchAdRequest;

public class zzfj implements Parcelable {
    public static final Parcelable.Creator<zzfj> CREATOR = new Parcelable.Creator<zzfj>() {
        @Override
        public zzfj createFromParcel(Parcel source) {
            return new zzfj(new SearchAdRequest());
        }

        @Override
        public zzfj[] newArray(int size) {
            return new zzfj[size];
        }
    };

    public zzfj(SearchAdRequest request) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
