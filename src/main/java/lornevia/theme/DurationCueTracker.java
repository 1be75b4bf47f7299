/*
 * Finishes the cue once the summed duration of loaded ads reaches the break's duration. Until
 * then, dependency is estimated from the remaining time and the average delay per interval.
 */
package lornevia.theme;

import com.torrobex.sdk.CEAdBreak;

public class DurationCueTracker extends CueTracker {
	private long duration = 0;
	
	DurationCueTracker(CEAdBreak point) {
		super(point);
		this.duration = point.getDuration();
		// Starts at 1 until the first update.
		this.dependency = 1;
	}

	@Override
	protected void update() {
		if (this.finished) {
			this.dependency = 0;
		} else {
			this.finished = (elapsed >= duration);
			
			long rs = this.duration - this.elapsed;
			
			// For example, duration 30000, elapsed 10000, delay 6000 and interval 3 give dif 2000
			// and dependency ceil(20000/2000) = 10; a delay of 20000 or more gives 0.
			if (this.finished || cueDelay >= rs) {
				this.dependency = 0;
			} else {
				if (cueInterval == 0) {
					this.dependency = 1;
				} else {
					// Remaining time divided by the average delay per cue interval.
					long dif = cueDelay / cueInterval;
					this.dependency = (int) Math.ceil((double) rs / dif);
				}
			}
		}
	}
	
	@Override
	public String toString() {
		long rs = this.duration - this.elapsed;
		
		rs = (rs < 0) ? 0 : rs;
		
		return "type[" + this.cuePoint.getType() + "]"
				+ ", FT[" + this.cuePoint.getDuration() + "]"
				+ ",RM[" + rs + "]"
				+ super.toString();
	}
}
