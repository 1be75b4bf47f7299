/*
 * Stand-in of a Google Mobile Ads internal class (com.google.android.gms.internal.zzdy) for this
 * project: the targeting of an ad request as it crosses a binder. Its parcel layout is the
 * project's AdRequestInfoCreator. Not the SDK's own code.
 */
package com.google.android.gms.internal;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lornevia.theme.AdRequestInfoCreator;

public class zzdy implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AdRequestInfoCreator();

    public final int a;
    public final long b;
    public final Bundle c;
    public final int d;
    public final List<String> e;
    public final boolean f;
    public final int g;
    public final boolean h;
    public final String i;
    public final zzfj j;
    public final Location k;
    public final String l;
    public final Bundle m;
    public final Bundle n;
    public final List<String> o;
    public final String p;
    public final String q;
    public final boolean r;

    public zzdy(int versionCode, long birthday, Bundle networkExtras, int gender, List<String> keywords,
            boolean isTestDevice, int childDirected, boolean manualImpressions, String publisherId,
            zzfj searchAdRequest, Location location, String contentUrl, Bundle customTargeting,
            Bundle categoryExclusions, List<String> neighboringUrls, String requestAgent, String callerInfo,
            boolean designedForFamilies) {
        this.a = versionCode;
        this.b = birthday;
        this.c = networkExtras;
        this.d = gender;
        this.e = keywords;
        this.f = isTestDevice;
        this.g = childDirected;
        this.h = manualImpressions;
        this.i = publisherId;
        this.j = searchAdRequest;
        this.k = location;
        this.l = contentUrl;
        this.m = customTargeting;
        this.n = categoryExclusions;
        this.o = neighboringUrls;
        this.p = requestAgent;
        this.q = callerInfo;
        this.r = designedForFamilies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AdRequestInfoCreator.writeAdRequest(this, dest, flags);
    }
}
