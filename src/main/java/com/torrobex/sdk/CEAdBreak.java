package com.torrobex.sdk;

/**
 * One in-stream ad break. Its type says what ends the break (1 a non-skippable time, 2 a
 * duration, 3 an impression cap, 4 a number of ads) and getValue gives that limit; the cue point
 * says where in the content it plays.
 */
public class CEAdBreak {
    private int type;
    private long defaultNonSkippableTime = -1;
    private long duration;
    private int maxAd;
    private CECuePoint cuePoint;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The limit the type names: milliseconds for types 1 and 2, a count for 3 and 4. */
    public long getValue() {
        switch (type) {
            case 1:
                return defaultNonSkippableTime;
            case 2:
                return duration;
            case 3:
            case 4:
                return maxAd;
            default:
                return -1;
        }
    }

    private long latestNonSkippableTime = -1;

    public long getDefaultNonSkippableTime() {
        return defaultNonSkippableTime;
    }

    public void setDefaultNonSkippableTime(long millis) {
        this.defaultNonSkippableTime = millis;
    }

    /** The non-skippable time last applied to an ad of the break; the default until one is. */
    public long getLatestNonSkippableTime() {
        return latestNonSkippableTime >= 0 ? latestNonSkippableTime : defaultNonSkippableTime;
    }

    public void setLatestNonSkippableTime(long millis) {
        this.latestNonSkippableTime = millis;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMaxAd() {
        return maxAd;
    }

    public void setMaxAd(int maxAd) {
        this.maxAd = maxAd;
    }

    public CECuePoint getCuePoint() {
        return cuePoint;
    }

    public void setCuePoint(CECuePoint cuePoint) {
        this.cuePoint = cuePoint;
    }

    @Override
    public String toString() {
        return "adBreak[" + type + "," + getValue() + "]";
    }
}
