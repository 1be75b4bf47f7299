package com.dl.shell.common.download;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One grid or scenery ad as the ad server lists it. The media come in three slots by where they
 * show: 1 list, 2 drawer, 3 preview (the big image, gif and video of pop-up and card pages). The
 * video views read the list/drawer/preview urls, the pre-download the video/second/third ones.
 */
public class AdData implements Parcelable {
    public int sid;
    public String pkgName;
    public String title;
    public String description;
    public String buttonText;
    public String tip;
    public String shortcutTitle;
    /** Store link, or "usedefault" for the store page of pkgName with the app's referrer. */
    public String storeUrl;
    /** The pop-up page's link, "usedefault" as storeUrl. */
    public String clickUrl;
    public String link;
    /** Slot 1 image (the icon), slot 2 image, slot 3 image (the big image and covers). */
    public String listImageUrl;
    public String drawerImageUrl;
    public String imageUrl;
    public String videoUrl;
    public String secondVideoUrl;
    public String thirdVideoUrl;
    public String gifUrl;
    public String secondGifUrl;
    public String thirdGifUrl;
    public String listVideoUrl;
    public String drawerVideoUrl;
    public String previewVideoUrl;
    public String previewImageUrl;
    /** Small gif of the scenery dialogs. */
    public String W;
    /** 0 image, 1 gif, 2 video. */
    public int mediaType;
    /** 2 for an ad that is not a video ad. */
    public int adType;
    /** 2 is the full-screen style; any other is the half-screen detail style. */
    public int style;
    public int sourceType;
    public boolean directDetail;
    public boolean shortcut;
    public String logId;
    public long adId;
    public String adName;
    public String reportTag;
    public long caseValue;
    public long gifCaseValue;
    public long videoCaseValue;

    public AdData() {
    }

    /** Reads one entry of the server's "list", the keys named as the fields. */
    public AdData(JSONObject o, int sid) {
        this.sid = o.optInt("sid", sid);
        pkgName = o.optString("pkgName", null);
        title = o.optString("title", null);
        description = o.optString("description", null);
        buttonText = o.optString("buttonText", null);
        tip = o.optString("tip", null);
        shortcutTitle = o.optString("shortcutTitle", null);
        storeUrl = o.optString("storeUrl", "usedefault");
        clickUrl = o.optString("clickUrl", "usedefault");
        link = o.optString("link", null);
        listImageUrl = o.optString("listImageUrl", null);
        drawerImageUrl = o.optString("drawerImageUrl", null);
        imageUrl = o.optString("imageUrl", null);
        videoUrl = o.optString("videoUrl", null);
        secondVideoUrl = o.optString("secondVideoUrl", null);
        thirdVideoUrl = o.optString("thirdVideoUrl", null);
        gifUrl = o.optString("gifUrl", null);
        secondGifUrl = o.optString("secondGifUrl", null);
        thirdGifUrl = o.optString("thirdGifUrl", null);
        listVideoUrl = o.optString("listVideoUrl", null);
        drawerVideoUrl = o.optString("drawerVideoUrl", null);
        previewVideoUrl = o.optString("previewVideoUrl", null);
        previewImageUrl = o.optString("previewImageUrl", null);
        W = o.optString("smallGifUrl", null);
        mediaType = o.optInt("mediaType");
        adType = o.optInt("adType");
        style = o.optInt("style");
        sourceType = o.optInt("sourceType");
        directDetail = o.optBoolean("directDetail");
        shortcut = o.optBoolean("shortcut");
        logId = o.optString("logId", "");
        adId = o.optLong("adId");
        adName = o.optString("adName", null);
        reportTag = o.optString("reportTag", null);
        caseValue = o.optLong("caseValue");
        gifCaseValue = o.optLong("gifCaseValue");
        videoCaseValue = o.optLong("videoCaseValue");
    }

    public boolean isDetailStyle() {
        return style != 2;
    }

    public boolean isHalfScreen() {
        return style != 2;
    }

    public boolean isShortcutEnabled() {
        return shortcut;
    }

    protected AdData(Parcel in) {
        sid = in.readInt();
        pkgName = in.readString();
        title = in.readString();
        description = in.readString();
        buttonText = in.readString();
        tip = in.readString();
        shortcutTitle = in.readString();
        storeUrl = in.readString();
        clickUrl = in.readString();
        link = in.readString();
        listImageUrl = in.readString();
        drawerImageUrl = in.readString();
        imageUrl = in.readString();
        videoUrl = in.readString();
        secondVideoUrl = in.readString();
        thirdVideoUrl = in.readString();
        gifUrl = in.readString();
        secondGifUrl = in.readString();
        thirdGifUrl = in.readString();
        listVideoUrl = in.readString();
        drawerVideoUrl = in.readString();
        previewVideoUrl = in.readString();
        previewImageUrl = in.readString();
        W = in.readString();
        mediaType = in.readInt();
        adType = in.readInt();
        style = in.readInt();
        sourceType = in.readInt();
        directDetail = in.readInt() != 0;
        shortcut = in.readInt() != 0;
        logId = in.readString();
        adId = in.readLong();
        adName = in.readString();
        reportTag = in.readString();
        caseValue = in.readLong();
        gifCaseValue = in.readLong();
        videoCaseValue = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sid);
        dest.writeString(pkgName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(buttonText);
        dest.writeString(tip);
        dest.writeString(shortcutTitle);
        dest.writeString(storeUrl);
        dest.writeString(clickUrl);
        dest.writeString(link);
        dest.writeString(listImageUrl);
        dest.writeString(drawerImageUrl);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(secondVideoUrl);
        dest.writeString(thirdVideoUrl);
        dest.writeString(gifUrl);
        dest.writeString(secondGifUrl);
        dest.writeString(thirdGifUrl);
        dest.writeString(listVideoUrl);
        dest.writeString(drawerVideoUrl);
        dest.writeString(previewVideoUrl);
        dest.writeString(previewImageUrl);
        dest.writeString(W);
        dest.writeInt(mediaType);
        dest.writeInt(adType);
        dest.writeInt(style);
        dest.writeInt(sourceType);
        dest.writeInt(directDetail ? 1 : 0);
        dest.writeInt(shortcut ? 1 : 0);
        dest.writeString(logId);
        dest.writeLong(adId);
        dest.writeString(adName);
        dest.writeString(reportTag);
        dest.writeLong(caseValue);
        dest.writeLong(gifCaseValue);
        dest.writeLong(videoCaseValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdData> CREATOR = new Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel in) {
            return new AdData(in);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };

    @Override
    public String toString() {
        return "AdData{sid=" + sid + ", pkgName=" + pkgName + ", title=" + title + ", mediaType=" + mediaType
                + ", imageUrl=" + imageUrl + ", thirdGifUrl=" + thirdGifUrl + ", thirdVideoUrl=" + thirdVideoUrl + "}";
    }
}
