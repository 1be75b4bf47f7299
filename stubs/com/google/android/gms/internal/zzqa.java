/*
 * Stand-in of a Google Mobile Ads internal class (com.google.android.gms.internal.zzqa) for this
 * project: the touch information of an ad view. The project's code only names the type. Not the
 * SDK's own code.
 */
package com.google.android.gms.internal;

public class zzqa {
}
