/*
 * Stand-in of a Google Mobile Ads internal class (com.google.android.gms.ads.internal.overlay.zze)
 * for this project: a full-screen overlay of an ad. The project's code only names the type. Not
 * the SDK's own code.
 */
package com.google.android.gms.ads.internal.overlay;

public class zze {
}
