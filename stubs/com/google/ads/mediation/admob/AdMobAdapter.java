/*
 * Stand-in of Google Mobile Ads' AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter)
 * for this project: only its class is used, as the key of the AdMob network extras. Not the SDK's
 * own code.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
