package com.duapps.ad.mopub.model;

import com.duapps.ad.entity.AdData;

import org.json.JSONArray;

/**
 * A MoPub native ad as the SDK keeps it: the AdData fields plus the MoPub trackers.
 */
public class MPData extends AdData {
    /** impression tracker urls */
    public JSONArray W;
    /** ad unit id */
    public String X;
    /** click tracker url */
    public String Y;
}
