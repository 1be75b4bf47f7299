/*
 * Cue tracker whose dependency counts the ads still allowed: it starts at the break's max ad value
 * and each update sets it to maxAd minus trackedCount, so a maxAd of 3 with 1 tracked gives 2.
 * Once trackedCount reaches maxAd, finished becomes true and dependency stays 0 from then on.
 */
package lornevia.theme;

import com.torrobex.sdk.CEAdBreak;

public class MaxAdBreakState extends CueTracker {
    private int maxAd = 0;

    MaxAdBreakState(CEAdBreak adbreak) {
        super(adbreak);
        maxAd = adbreak.getMaxAd();
        dependency = maxAd;
    }

    @Override
    protected void update() {
        if (finished == false) {
            if (trackedCount >= maxAd) {
                finished = true;
                dependency = 0;
            } else {
                dependency = maxAd - trackedCount;
            }
        } else {
            dependency = 0;
        }
    }

    @Override
    public String toString() {
        return "type[" + cuePoint.getType() + "], maxAd[" + cuePoint.getMaxAd() + "]," + super.toString();
    }
}
