/*
 * Stand-in of the Avocarrot SDK's video model (com.avocarrot.androidsdk.VideoModel) for this
 * project: a downloaded VAST video with its duration and tracking urls. Not the SDK's own code.
 */
package com.avocarrot.androidsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoModel implements Parcelable {

    /** Duration in milliseconds. */
    public long h;
    /** Tracking urls by VAST event name. */
    public Map<String, List<String>> m;
    private final String file;
    final String clickUrl;
    final List<String> clickTrackers;

    VideoModel(String file, long duration, Map<String, List<String>> trackingEvents, String clickUrl,
        List<String> clickTrackers) {
        this.file = file;
        this.h = duration;
        this.m = trackingEvents == null ? new HashMap<String, List<String>>() : trackingEvents;
        this.clickUrl = clickUrl;
        this.clickTrackers = clickTrackers == null ? new ArrayList<String>() : clickTrackers;
    }

    /** Path of the downloaded video file. */
    public String d() {
        return file;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file);
        dest.writeLong(h);
        dest.writeSerializable(new HashMap<String, List<String>>(m));
        dest.writeString(clickUrl);
        dest.writeStringList(clickTrackers);
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @SuppressWarnings("unchecked")
        @Override public VideoModel createFromParcel(Parcel in) {
            String file = in.readString();
            long duration = in.readLong();
            Serializable events = in.readSerializable();
            String clickUrl = in.readString();
            List<String> trackers = new ArrayList<String>();
            in.readStringList(trackers);
            return new VideoModel(file, duration, (Map<String, List<String>>) events, clickUrl, trackers);
        }

        @Override public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
}
