/*
 * Stand-in of a Google Mobile Ads internal class (com.google.android.gms.internal.zznx) for this
 * project: an ad request's targeting together with its ad unit id. Not the SDK's own code.
 */
package com.google.android.gms.internal;

public class zznx {
    public final zzdy a;
    public final String b;

    public zznx(zzdy request, String adUnitId) {
        this.a = request;
        this.b = adUnitId;
    }
}
