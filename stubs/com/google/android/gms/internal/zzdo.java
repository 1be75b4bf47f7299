/*
 * Stand-in of a Google Mobile Ads internal class (com.google.android.gms.internal.zzdo) for this
 * project: a request to the cache service for the entry of a url. Its parcel layout is the
 * project's CacheRequestCreator. Not the SDK's own code.
 */
package com.google.android.gms.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import lornevia.theme.CacheRequestCreator;

public class zzdo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheRequestCreator();

    public final int a;
    public final String b;
    public final long c;
    public final String d;
    public final String e;
    public final String f;
    public final Bundle g;
    public final boolean h;

    public zzdo(int versionCode, String url, long timestamp, String title, String summary, String tag,
            Bundle extras, boolean enabled) {
        this.a = versionCode;
        this.b = url;
        this.c = timestamp;
        this.d = title;
        this.e = summary;
        this.f = tag;
        this.g = extras;
        this.h = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CacheRequestCreator.writeCacheRequest(this, dest, flags);
    }
}
