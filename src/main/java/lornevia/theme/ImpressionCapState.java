/*
 * Cue tracker whose dependency starts at 2; each update sets it to 0 once cueInterval reaches 2 or
 * more, and back to 2 otherwise.
 */
package lornevia.theme;

import com.torrobex.sdk.CEAdBreak;

public class ImpressionCapState extends CueTracker {
    ImpressionCapState(CEAdBreak adbreak) {
        super(adbreak);
        dependency = 2;
    }

    @Override
    protected void update() {
        if (cueInterval >= 2) {
            dependency = 0;
        } else {
            dependency = 2;
        }
    }

    @Override
    public String toString() {
        return "type[" + cuePoint.getType() + "]" + super.toString();
    }
}
