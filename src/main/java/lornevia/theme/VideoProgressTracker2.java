/*
 * Turns tick callbacks into at most one size-change report per whole second, and only while the
 * tick has not passed the impression time. create reads that time from the ad's video field, or
 * uses 0 when there is none. Visibility changes are forwarded to the sink as end and refresh
 * events.
 */
package lornevia.theme;

public class VideoProgressTracker2 implements TimedAdListener
{
    private AdEventSink callback = null;
    private int impressionTime = 0;
    private int lastSecond = -1;

    public VideoProgressTracker2(int impressionTime, AdEventSink callback) {
        this.impressionTime = impressionTime;
        this.callback = callback;
    }

    public static VideoProgressTracker2 create(AdData2 ad, AdEventSink callback) {
        final int impressionTime = ad.hasField(AdField.VIDEO) ? ((VideoAdItem)ad.getField(AdField.VIDEO)).getDuration2() : 0;
        return new VideoProgressTracker2(impressionTime, callback);
    }

    @Override
    public void onTick(int progress) {
        if (callback != null) {
            // Integer division buckets ticks by thousands: ticks of 1200 and 1800 both give 1, so
            // only the first of them is considered.
            int second = progress / 1000;
            if (lastSecond != second) {
                lastSecond = second;
                // The impression time is compared directly with the raw tick value; once progress
                // exceeds it, no further report is sent.
                if (impressionTime >= progress) {
                    callback.onSizeChanged(impressionTime, progress);
                }
            }
        }
    }

    @Override
    public void onReset() {
        // Forgetting the last bucket lets the next tick report, even within the same second.
        lastSecond = -1;
    }

    public void onVisible() {
        if (callback != null) {
            callback.onAdEnded();
        }
    }

    public void onInvisible() {
        if (callback != null) {
            callback.onAdRefresh();
        }
    }

    public void setImpressionTime(int timeSeconds) {
        impressionTime = timeSeconds;
    }

    @Override
    public void onStart(){}

    @Override
    public void onStop(){}
}
