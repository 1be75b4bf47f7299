package com.duapps.ad.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer of the SDK's ad server: the ads listed for a sid.
 */
public class AdModel {
    /** sid */
    public int c;
    /** the ads */
    public List<AdData> h = new ArrayList<AdData>();

    public static AdModel a(JSONObject json) {
        AdModel model = new AdModel();
        model.c = json.optInt("sid");
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                model.h.add(AdData.a(item));
            }
        }
        return model;
    }
}
