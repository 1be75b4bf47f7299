package com.torrobex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a caller asks of one ad request: the placement and the time-out in milliseconds (-1 for
 * none). Passed to the ad activity as the "request_info" extra.
 */
public class RequestInfo implements Parcelable {
    private String placement;
    private long timeout = -1;

    public RequestInfo() {
    }

    protected RequestInfo(Parcel in) {
        placement = in.readString();
        timeout = in.readLong();
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placement);
        dest.writeLong(timeout);
    }

    public static final Creator<RequestInfo> CREATOR = new Creator<RequestInfo>() {
        @Override
        public RequestInfo createFromParcel(Parcel in) {
            return new RequestInfo(in);
        }

        @Override
        public RequestInfo[] newArray(int size) {
            return new RequestInfo[size];
        }
    };
}
