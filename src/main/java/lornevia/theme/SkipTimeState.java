/*
 * Cue tracker whose dependency starts at 1. Each update marks it finished once trackedCount is
 * positive, and keeps dependency at 1 only while it is unfinished and cueInterval is 0 or less;
 * otherwise dependency is 0.
 */
package lornevia.theme;

import com.torrobex.sdk.CEAdBreak;

public class SkipTimeState extends CueTracker {
    SkipTimeState(CEAdBreak adbreak) {
        super(adbreak);
        dependency = 1;
    }

    @Override
    protected void update() {
        finished = trackedCount > 0;
        if (finished == false && cueInterval <= 0) {
            dependency = 1;
        } else {
            dependency = 0;
        }
    }

    @Override
    public String toString() {
        return "type[" + cuePoint.getType() + "], DNSKIP[" + cuePoint.getDefaultNonSkippableTime() + "], LNSKIP[" + cuePoint.getLatestNonSkippableTime() + "]" + super.toString();
    }
}
