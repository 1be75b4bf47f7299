package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

/**
 * Base of the SDK's public ad classes: what every loaded ad tells about itself (ids, placement,
 * files, ad break and cue point) and the time-out of its last request, which decides whether
 * listener calls run inline (time-out 0 on the main thread) or are posted.
 */
public abstract class Ad {
    protected long requestTimeout = 0;

    protected boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public abstract void destroy();

    public abstract int getAdId();

    public abstract String getCampaignId();

    public abstract String getPlacement();

    public abstract String getToken();

    public abstract int getPlace();

    public abstract String getEngageUrl();

    public abstract boolean hasVideoContent();

    public abstract String getVideoCoverPath(Context context);

    public abstract void registerViewObstruction(View view);

    public abstract void registerViewObstruction(List<View> views);

    public abstract void setSize(Rect bounds);

    public abstract Rect getSize();

    public abstract boolean isValid();

    public abstract long getTotalFileSize();

    public abstract int getAdSeqNum();

    public abstract int getAdBreakType();

    public abstract long getAdBreakValue();

    public abstract long getCuePointProgressTime();

    public abstract void setCuePointProgressTime(long progressTimeMs);

    public abstract int getCuePointType();

    public abstract long getCuePointValue();

    public abstract void setCuePointValue(long durationMs);

    public abstract JSONObject getExtra();
}
