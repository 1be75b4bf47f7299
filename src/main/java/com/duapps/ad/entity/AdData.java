package com.duapps.ad.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of the SDK's own ad server (channels download, online, dlh, taboola ...), as the server
 * lists it. Field names are the SDK's; a() tells whether the ad is still fresh, a(JSONObject)
 * parses one entry and b(AdData) writes it back.
 */
public class AdData {
    /** Ads are served for this long after they were fetched. */
    public static final long TTL = 60 * 60 * 1000L;

    /** ad id */
    public long a;
    /** title */
    public String b;
    /** package name of the advertised app */
    public String c;
    /** short text */
    public String e;
    /** icon url */
    public String g;
    /** click url */
    public String h;
    /** the click urls: the click url, none without one */
    public String[] clickUrls;
    /** star rating */
    public float k;
    /** ad type */
    public int l;
    /** open type (1 = browser) */
    public int m;
    /** image url */
    public String r;
    /** description */
    public String v;
    /** app key of the request */
    public String x;
    /** sid */
    public int y;
    /** channel */
    public String z;
    /** priority */
    public int A;
    /** call to action */
    public String C;
    /** time fetched */
    public long D;
    /** sort order; 1 marks an ad to be written to the local cache */
    public int I;
    /** category */
    public int J;
    /** media kind: 0 any, 1 interstitial only */
    public int O;
    /** hidden */
    public boolean U;
    /** rank */
    public int V;
    /** the server's pp value */
    public int pp;

    /** Still fresh: fetched less than TTL ago. */
    public boolean a() {
        long age = System.currentTimeMillis() - D;
        return age >= 0 && age < TTL;
    }

    public static AdData a(JSONObject json) {
        AdData data = new AdData();
        read(data, json);
        return data;
    }

    protected static void read(AdData data, JSONObject json) {
        data.a = json.optLong("id");
        data.b = json.optString("title", null);
        data.c = json.optString("pkg", null);
        data.e = json.optString("shortdesc", null);
        data.g = json.optString("icon", null);
        data.h = json.optString("url", null);
        data.clickUrls = data.h == null ? null : new String[]{data.h};
        data.k = (float) json.optDouble("rating", 0);
        data.l = json.optInt("type");
        data.m = json.optInt("openType");
        data.r = json.optString("image", null);
        data.v = json.optString("description", null);
        data.x = json.optString("appKey", null);
        data.y = json.optInt("sid");
        data.z = json.optString("channel", null);
        data.A = json.optInt("priority");
        data.C = json.optString("cta", null);
        data.D = json.optLong("ts", System.currentTimeMillis());
        data.I = json.optInt("sortOrder");
        data.J = json.optInt("category");
        data.O = json.optInt("mediaKind");
        data.U = json.optBoolean("hidden");
        data.V = json.optInt("rank");
        data.pp = json.optInt("pp");
    }

    public static JSONObject b(AdData data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", data.a).put("title", data.b).put("pkg", data.c).put("shortdesc", data.e)
                .put("icon", data.g).put("url", data.h).put("rating", (double) data.k).put("type", data.l)
                .put("openType", data.m).put("image", data.r).put("description", data.v)
                .put("appKey", data.x).put("sid", data.y).put("channel", data.z).put("priority", data.A)
                .put("cta", data.C).put("ts", data.D).put("sortOrder", data.I).put("category", data.J)
                .put("mediaKind", data.O).put("hidden", data.U).put("rank", data.V).put("pp", data.pp);
        return json;
    }
}
