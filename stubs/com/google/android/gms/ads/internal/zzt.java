/*
 * Stand-in of a Google Mobile Ads internal interface (com.google.android.gms.ads.internal.zzt)
 * for this project: a view an ad is shown in. The project's code only names the type. Not the
 * SDK's own code.
 */
package com.google.android.gms.ads.internal;

public interface zzt {
}
