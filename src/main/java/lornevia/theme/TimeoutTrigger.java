/*
 * Fires an ElapsedListener once the wall-clock time since the first tick reaches timeoutMs; the
 * tick's own value is ignored. The first tick only starts the clock, and every later tick past the
 * timeout fires again. onStop resets the start, so the next tick restarts the timing.
 */
package lornevia.theme;

public class TimeoutTrigger implements TimedAdListener {

    private long startTime = 0, timeoutMs = 0;
    private ElapsedListener listener = null;

    public TimeoutTrigger(long timeoutMs, ElapsedListener cb) {
        this.timeoutMs = timeoutMs;
        listener = cb;
    }

    /**
     * Wraps an AdEventSink so the timeout closes the ad; it does nothing when target is null.
     */
    public static TimeoutTrigger create(long timeoutMs, final AdEventSink target) {
        return new TimeoutTrigger(timeoutMs, new ElapsedListener() {
            @Override
            public void onElapsed() {
                if (target != null) {
                    target.onAdClose();
                }
            }
        });
    }

    @Override
    public void onTick(int ml) {
        long ts = System.currentTimeMillis();
        if(startTime == 0) {
            startTime = ts;
        } else {
            if((ts - startTime) >= timeoutMs) {
                if(listener != null) {
                    listener.onElapsed();
                }
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onStop() {
        startTime = 0;
    }

}
