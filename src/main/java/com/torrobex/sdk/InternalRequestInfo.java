package com.torrobex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request as the SDK handles it inside: the caller's placement and its placement group, the
 * audience tags sent with it, the unit it resolved to and the fetch bookkeeping of the prefetch
 * scheduler. Its group name ("group|tag1,tag2") keys requests of the same group and tags.
 */
public class InternalRequestInfo implements Parcelable {
    private static final String GROUP_SEPARATOR = "|";

    private String placement;
    private String placementGroupName;
    private String groupName;
    private List<String> tagList;
    private int unitId = -1;
    private String fetchName;
    private int fetchType;
    private long addedTime;
    private long now;
    private long lookahead;
    private int preloadCount;
    private JSONObject localExtra;
    private long timeout = -1;

    // filled in when a resolved unit is reported
    public int slotId = -1;
    public String name;
    public String label;
    public int width;
    public int height;

    public InternalRequestInfo(String placement, List<String> tags, RequestInfo requestInfo) {
        this.placement = placement;
        this.tagList = tags != null ? new ArrayList<String>(tags) : null;
        if (requestInfo != null) {
            if (this.placement == null) {
                this.placement = requestInfo.getPlacement();
            }
            this.timeout = requestInfo.getTimeout();
        }
    }

    public InternalRequestInfo(String placement, String[] tags, RequestInfo requestInfo) {
        this(placement, tags != null ? Arrays.asList(tags) : null, requestInfo);
    }

    protected InternalRequestInfo(Parcel in) {
        this(parse(readJson(in.readString())));
    }

    private InternalRequestInfo(InternalRequestInfo from) {
        if (from != null) {
            placement = from.placement;
            placementGroupName = from.placementGroupName;
            groupName = from.groupName;
            tagList = from.tagList;
            unitId = from.unitId;
            fetchName = from.fetchName;
            fetchType = from.fetchType;
            addedTime = from.addedTime;
            preloadCount = from.preloadCount;
            localExtra = from.localExtra;
            timeout = from.timeout;
        }
    }

    private static JSONObject readJson(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** "group|tag1,tag2" for the info's placement group and tags. */
    public static String generateGroupName(InternalRequestInfo info) {
        StringBuilder out = new StringBuilder();
        out.append(info.placementGroupName != null ? info.placementGroupName : "");
        out.append(GROUP_SEPARATOR);
        if (info.tagList != null) {
            for (int i = 0; i < info.tagList.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                out.append(info.tagList.get(i));
            }
        }
        return out.toString();
    }

    public static String retrievePlacementGroupName(String groupName) {
        if (groupName == null) {
            return null;
        }
        int i = groupName.indexOf(GROUP_SEPARATOR);
        return i < 0 ? groupName : groupName.substring(0, i);
    }

    /** The tags of a group name, or null when it has no tag part. */
    public static List<String> retrieveAudienceTags(String groupName) {
        if (groupName == null) {
            return null;
        }
        int i = groupName.indexOf(GROUP_SEPARATOR);
        if (i < 0) {
            return null;
        }
        List<String> tags = new ArrayList<String>();
        for (String tag : groupName.substring(i + 1).split(",")) {
            if (tag.length() > 0) {
                tags.add(tag);
            }
        }
        return tags;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("placement", placement);
            json.putOpt("placement_group", placementGroupName);
            json.putOpt("group_name", groupName);
            if (tagList != null) {
                json.put("tags", new JSONArray(tagList));
            }
            json.put("unit_id", unitId);
            json.putOpt("fetch_name", fetchName);
            json.put("fetch_type", fetchType);
            json.put("added_time", addedTime);
            json.put("preload_count", preloadCount);
            json.putOpt("local_extra", localExtra);
            json.put("timeout", timeout);
        } catch (Exception e) {
            // putOpt and put of these values do not fail
        }
        return json;
    }

    public static InternalRequestInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        List<String> tags = null;
        JSONArray array = json.optJSONArray("tags");
        if (array != null) {
            tags = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.optString(i));
            }
        }
        InternalRequestInfo info = new InternalRequestInfo(json.optString("placement", null), tags, null);
        info.placementGroupName = json.optString("placement_group", null);
        info.groupName = json.optString("group_name", null);
        info.unitId = json.optInt("unit_id", -1);
        info.fetchName = json.optString("fetch_name", null);
        info.fetchType = json.optInt("fetch_type", 0);
        info.addedTime = json.optLong("added_time", 0);
        info.preloadCount = json.optInt("preload_count", 0);
        info.localExtra = json.optJSONObject("local_extra");
        info.timeout = json.optLong("timeout", -1);
        return info;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getPlacementGroupName() {
        return placementGroupName;
    }

    public void setPlacementGroupName(String placementGroupName) {
        this.placementGroupName = placementGroupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getFetchName() {
        return fetchName;
    }

    public void setFetchName(String fetchName) {
        this.fetchName = fetchName;
    }

    public int getFetchType() {
        return fetchType;
    }

    public void setFetchType(int fetchType) {
        this.fetchType = fetchType;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public void setLookahead(long lookahead) {
        this.lookahead = lookahead;
    }

    public int getPreloadCount() {
        return preloadCount;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public JSONObject getLocalExtra() {
        return localExtra;
    }

    public void setLocalExtra(JSONObject localExtra) {
        this.localExtra = localExtra;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Creator<InternalRequestInfo> CREATOR = new Creator<InternalRequestInfo>() {
        @Override
        public InternalRequestInfo createFromParcel(Parcel in) {
            return new InternalRequestInfo(in);
        }

        @Override
        public InternalRequestInfo[] newArray(int size) {
            return new InternalRequestInfo[size];
        }
    };
}
