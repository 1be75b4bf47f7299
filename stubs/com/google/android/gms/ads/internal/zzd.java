/*
 * Stand-in of a Google Mobile Ads internal interface (com.google.android.gms.ads.internal.zzd)
 * for this project: an ad view's listener. The project's code only names the type. Not the SDK's
 * own code.
 */
package com.google.android.gms.ads.internal;

public interface zzd {
}
