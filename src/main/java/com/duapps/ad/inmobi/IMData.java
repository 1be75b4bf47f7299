package com.duapps.ad.inmobi;

import com.duapps.ad.entity.AdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Inmobi ad as the SDK keeps it (channel "inmobi"), read and written like AdData.
 */
public class IMData extends AdData {

    public static JSONObject a(IMData data) throws JSONException {
        return AdData.b(data);
    }

    public static IMData b(JSONObject json) {
        IMData data = new IMData();
        read(data, json);
        return data;
    }
}
