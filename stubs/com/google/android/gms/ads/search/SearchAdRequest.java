package com.google.android.gms.ads.search;

/**
 * Stand-in of Google Mobile Ads' SearchAdRequest for this project: a search ad request carries
 * nothing the code reads. Not the real SDK.
 */
public final class SearchAdRequest {
}
