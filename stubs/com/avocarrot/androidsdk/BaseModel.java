/*
 * Stand-in of the Avocarrot SDK's ad model (com.avocarrot.androidsdk.BaseModel) for this project:
 * one ad of an ad response, read from its JSON object, with the obfuscated members that the
 * project's Avocarrot code calls and the texts and images its native ad shows. Not the SDK's own
 * code.
 */
package com.avocarrot.androidsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lornevia.theme.VastAd;

public class BaseModel implements Parcelable {

    private final JSONObject json;
    private final String requestId;
    private VideoModel video;

    public BaseModel(JSONObject json, String requestId) {
        this.json = json == null ? new JSONObject() : json;
        this.requestId = requestId;
    }

    /** Whether the ad can be shown: it has an id and a click url or a VAST tag. */
    public boolean a() {
        return !TextUtils.isEmpty(b()) && (!TextUtils.isEmpty(h()) || m());
    }

    /** The ad id. */
    public String b() {
        return json.optString("id", null);
    }

    public String getTitle() {
        return json.optString("title", null);
    }

    public String getDescription() {
        return json.optString("description", null);
    }

    public String getCtaText() {
        return json.optString("ctaText", null);
    }

    public String getIconUrl() {
        return json.optString("icon", null);
    }

    public String getImageUrl() {
        return json.optString("image", null);
    }

    /** Click tracking urls. */
    public List<String> g() {
        return strings(json.optJSONArray("clickTrackers"));
    }

    /** Click-through url. */
    public String h() {
        return json.optString("clickUrl", null);
    }

    /** The downloaded video of the VAST tag, once {@link #a(VastAd, Object, String, Object)} ran. */
    public VideoModel i() {
        return video;
    }

    /** The VAST tag (xml). */
    public String l() {
        return json.optString("vastTag", null);
    }

    /** Whether the ad carries a VAST tag. */
    public boolean m() {
        return !TextUtils.isEmpty(l());
    }

    /** The video failed: forget it. */
    public void n() {
        video = null;
    }

    /** Tracking urls of the redirect, by tracking id. */
    public HashMap<String, List<String>> o() {
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        JSONObject trackers = json.optJSONObject("redirectTrackers");
        if (trackers != null) {
            for (Iterator<String> it = trackers.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, strings(trackers.optJSONArray(key)));
            }
        }
        return map;
    }

    /** Attaches the parsed VAST ad and its downloaded media file. */
    public void a(VastAd vastAd, Object mediaFile, String videoFile, Object listener) {
        video = new VideoModel(videoFile, vastAd.getDuration(), vastAd.getTrackingEvents(),
            vastAd.getClickThroughUrl(), vastAd.getClickTrackingUrls());
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
        dest.writeString(requestId);
        dest.writeParcelable(video, flags);
    }

    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        @Override public BaseModel createFromParcel(Parcel in) {
            JSONObject json;
            try {
                json = new JSONObject(in.readString());
            } catch (JSONException e) {
                json = new JSONObject();
            }
            BaseModel model = new BaseModel(json, in.readString());
            model.video = in.readParcelable(VideoModel.class.getClassLoader());
            return model;
        }

        @Override public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };
}
