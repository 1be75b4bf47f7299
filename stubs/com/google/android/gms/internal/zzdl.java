/*
 * Stand-in of a Google Mobile Ads internal class (com.google.android.gms.internal.zzdl) for this
 * project: a cache entry handed over the cache service's binder, a version code and the file
 * descriptor of the cached data. Its parcel layout is the project's CacheEntryCreator. Not the
 * SDK's own code.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import lornevia.theme.CacheEntryCreator;

public class zzdl implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheEntryCreator();

    public final int a;
    private final ParcelFileDescriptor descriptor;

    public zzdl() {
        this(1, null);
    }

    public zzdl(int versionCode, ParcelFileDescriptor descriptor) {
        this.a = versionCode;
        this.descriptor = descriptor;
    }

    /** The cached data, or null for an empty entry. */
    public ParcelFileDescriptor c() {
        return descriptor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CacheEntryCreator.writeCacheEntry(this, dest, flags);
    }
}
