package lornevia.theme;

import android.os.SystemClock;

/**
 * The SDK's clock: wall time corrected by the offset to the ad server's time (from the geo-info
 * answer), so expiry and caps follow the server.
 */
public class OffsetClock {
    private volatile long offset;

    /** Takes the server's current time in milliseconds. */
    public void setServerTime(long serverTime) {
        this.offset = serverTime - System.currentTimeMillis();
    }

    public long now() {
        return System.currentTimeMillis() + offset;
    }

    public long getWallTime() {
        return System.currentTimeMillis();
    }

    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
