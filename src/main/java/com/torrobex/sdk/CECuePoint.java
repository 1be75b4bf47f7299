package com.torrobex.sdk;

import java.util.List;

/**
 * Where an in-stream ad break plays: its type (PREROLL, MIDROLL or POSTROLL) and, for mid-rolls,
 * the content positions in milliseconds, sorted.
 */
public class CECuePoint {
    public static final int PREROLL = 1;
    public static final int MIDROLL = 2;
    public static final int POSTROLL = 3;

    private int type;
    private List<Long> midParams;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Long> getMidParams() {
        return midParams;
    }

    public void setMidParams(List<Long> midParams) {
        this.midParams = midParams;
    }

    @Override
    public String toString() {
        return "cue[" + type + "]" + (midParams == null ? "" : midParams.toString());
    }
}
